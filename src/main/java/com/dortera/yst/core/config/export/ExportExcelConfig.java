/*
 * Sets up the Excel export service when EasyExcel is on the classpath and dortera.export.enable is
 * true or unset. The bean method builds a dedicated thread pool sized from ExportExcelProperties.
 * It then hands both the properties and that pool to ExportExcelServiceImpl, so export tasks can
 * run on the pool, with the injected decorator applied to each one.
 */
package com.dortera.yst.core.config.export;

import com.alibaba.excel.EasyExcel;
import com.dortera.yst.core.config.CustomTaskDecorator;
import com.dortera.yst.core.service.ExportExcelService;
import com.dortera.yst.core.service.impl.ExportExcelServiceImpl;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * <p>Excel 导出配置类
 *
 */
@Configuration
@EnableConfigurationProperties(ExportExcelProperties.class)
@ConditionalOnClass({EasyExcel.class})
@ConditionalOnProperty(prefix = "dortera.export", name = "enable", havingValue = "true", matchIfMissing = true)
public class ExportExcelConfig {

    @Autowired
    private CustomTaskDecorator customTaskDecorator;

    @Bean
    public ExportExcelService exportExcelService(ExportExcelProperties exportExcelProperties) {
        // The executor comes from a plain method call, not a bean definition, so only this service
        // holds it.
        return new ExportExcelServiceImpl<>(exportExcelProperties, taskExecutor(exportExcelProperties));
    }

    private ThreadPoolTaskExecutor taskExecutor(ExportExcelProperties exportExcelProperties){
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(exportExcelProperties.getCoreThread());
        executor.setMaxPoolSize(exportExcelProperties.getMaxThread());
        executor.setQueueCapacity(exportExcelProperties.getQueueSize());
        // Threads above the core size are dropped after 300 idle seconds, and on shutdown queued
        // exports are not awaited.
        executor.setKeepAliveSeconds(300);
        executor.setWaitForTasksToCompleteOnShutdown(false);
        executor.setThreadNamePrefix("yst-export-");
        // When every thread is busy and the queue is full, the submitting thread runs the task
        // itself instead of having it rejected.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // Each submitted task passes through this decorator before it runs.
        executor.setTaskDecorator(this.customTaskDecorator);
        // initialize() creates the underlying ThreadPoolExecutor, and the executor cannot accept
        // tasks until it has run.
        executor.initialize();
        return executor;
    };

}
