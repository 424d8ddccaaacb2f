/*
 * Spring Cloud OpenFeign factory that gives each Feign client an InfoFeignLogger sharing the same
 * FeignLoggingProperties.
 */
package com.solrilia.yst.enhancement.feign.log;

import com.solrilia.yst.enhancement.feign.properties.FeignLoggingProperties;

import feign.Logger;

import org.slf4j.LoggerFactory;
import org.springframework.cloud.openfeign.FeignLoggerFactory;

public class InfoFeignLoggerFactory implements FeignLoggerFactory {

    private final FeignLoggingProperties properties;

    public InfoFeignLoggerFactory(FeignLoggingProperties properties) {
        this.properties = properties;
    }

    public Logger create(Class<?> type) {
        // The SLF4J logger is named after the client type, so output can be filtered per client.
        return new InfoFeignLogger(LoggerFactory.getLogger(type), properties);
    }
}
