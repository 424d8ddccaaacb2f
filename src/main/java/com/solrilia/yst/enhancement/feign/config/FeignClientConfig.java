/*
 * Loads feign-client.properties, binds FeignLoggingProperties and wires Feign logging: the level
 * bean, a factory producing InfoFeignLogger instances, and the aspect that sets the ignore flags.
 */
package com.solrilia.yst.enhancement.feign.config;

import com.solrilia.yst.enhancement.feign.log.InfoFeignLoggerFactory;
import com.solrilia.yst.enhancement.feign.properties.FeignLoggingProperties;

import feign.Logger;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.openfeign.FeignLoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Feign配置
 */
@Configuration
@PropertySource(value = "classpath:feign-client.properties")
@EnableConfigurationProperties(FeignLoggingProperties.class)
public class FeignClientConfig {

    /**
     * Defaults to FULL; the text must match a Feign Logger.Level constant name, and only FULL
     * makes InfoFeignLogger print bodies.
     */
    @Value("${logger.level:FULL}")
    private Logger.Level level;

    @Bean
    Logger.Level feignLoggerLevel() {
        return level;
    }

    @Bean
    FeignLoggerFactory createFeignLoggerFactory(FeignLoggingProperties properties) {
        return new InfoFeignLoggerFactory(properties);
    }

    /**
     * The aspect class carries no stereotype annotation, so this bean is what brings it under
     * Spring AOP.
     */
    @Bean
    FeignLogInterceptorStrap FeignLogInterceptorStrap() {
        return new FeignLogInterceptorStrap();
    }
}
