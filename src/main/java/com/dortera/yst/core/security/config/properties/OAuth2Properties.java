package com.dortera.yst.core.security.config.properties;

import java.time.Duration;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 应用程序安全相关属性。
 */
@Data
@ConfigurationProperties(prefix = "dortera.oauth2")
public class OAuth2Properties {

    /**
     * 资源认证的ID
     */
    private String resourceId;

    /**
     * 是否启用权限配置，默认 false
     */
    private Boolean permissionEnabled = false;

    /**
     * 数据权限开关
     * true: 打开数据权限过滤
     * false: 默认
     */
    private Boolean permissionDataEnabled = false;

    /**
     * 角色前缀，默认：ROLE_
     */
    private String rolePrefix = "ROLE_";

    /**
     * 使用新的改版权限，
     * 默认 true
     */
    private Boolean useNewPermission = true;

    /**
     * 权限数据缓存时间，默认三十分钟
     */
    private Duration permissionActionCache = Duration.ofMinutes(30);

    /**
     * token 超时时间，单位：秒，默认一小时
     */
    private int tokenOvertime = 3600;

    /**
     * 有效期补偿时长，单位：秒，默认五秒
     */
    private int setOvertime = 5;

}
