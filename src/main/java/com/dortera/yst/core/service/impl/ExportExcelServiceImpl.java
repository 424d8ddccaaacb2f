/*
 * An export service that keeps the export properties and a ThreadPoolTaskExecutor supplied at
 * construction in final fields. It carries no Spring stereotype, so whoever creates it chooses
 * which pool it gets.
 */
package com.dortera.yst.core.service.impl;

import com.dortera.yst.core.config.export.ExportExcelProperties;
import com.dortera.yst.core.service.ExportExcelService;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Excel 导出服务，导出任务在自己的线程池中执行
 */
public class ExportExcelServiceImpl<T> implements ExportExcelService {

    private final ExportExcelProperties exportExcelProperties;

    private final ThreadPoolTaskExecutor taskExecutor;

    public ExportExcelServiceImpl(ExportExcelProperties exportExcelProperties, ThreadPoolTaskExecutor taskExecutor) {
        this.exportExcelProperties = exportExcelProperties;
        this.taskExecutor = taskExecutor;
    }
}
