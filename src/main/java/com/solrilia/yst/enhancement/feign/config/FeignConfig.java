/*
 * Registers AuthHeaderInterceptor as a Feign request interceptor, but only when Feign's
 * RequestInterceptor type is on the classpath.
 */
package com.solrilia.yst.enhancement.feign.config;

import com.solrilia.yst.enhancement.feign.interceptor.AuthHeaderInterceptor;

import feign.RequestInterceptor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(RequestInterceptor.class)
public class FeignConfig {

    @Bean
    public RequestInterceptor authHeaderInterceptor() {
        return new AuthHeaderInterceptor();
    }
}
