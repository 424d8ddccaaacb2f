/*
 * Provides the Feign trace interceptor bean, but only when Feign's RequestInterceptor class is on
 * the classpath.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.trace.FeignLogTraceHandler;

import feign.RequestInterceptor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(RequestInterceptor.class)
public class CustomFeignConfig {

    /**
     * Falls back to the literal 未知项目 when spring.application.name is unset; the handler receives
     * this name when it is constructed.
     */
    @Value("${spring.application.name:未知项目}")
    protected String applicationName;

    /**
     * 注入feign日志追踪拦截器
     * @return FeignLogTraceHandler
     */
    @Bean
    public FeignLogTraceHandler feignLogTraceHandler() {
        return new FeignLogTraceHandler(applicationName);
    }
}
