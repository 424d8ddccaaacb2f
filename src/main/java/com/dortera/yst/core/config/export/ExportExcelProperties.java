package com.dortera.yst.core.config.export;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Excel 导出配置
 */
@Data
@ConfigurationProperties(prefix = "dortera.export")
public class ExportExcelProperties {

    /**
     * 是否启用导出
     */
    private Boolean enable = true;

    /**
     * 导出线程池核心线程数
     */
    private Integer coreThread = 2;

    /**
     * 导出线程池最大线程数
     */
    private Integer maxThread = 4;

    /**
     * 导出线程池队列长度
     */
    private Integer queueSize = 100;
}
