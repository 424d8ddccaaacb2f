/*
 * Registers every CloudtInterceptor bean with Spring MVC, each limited to the path patterns it
 * declares and added in the order given by its order() value.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.common.CloudtInterceptor;

import java.util.Comparator;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * CloudtWebMvcConfig.
 * <p> 按顺序注册所有 CloudtInterceptor
 */
@Configuration(proxyBeanMethods = false)
public class CloudtWebMvcConfig implements WebMvcConfigurer {


    @Autowired
    private ObjectProvider<CloudtInterceptor> interceptors;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Sorting is ascending, so an interceptor with order 1 is added before one with order 5
        // and its preHandle runs first. When no such bean exists, the provider yields nothing.
        interceptors.stream().sorted(Comparator.comparingInt(CloudtInterceptor::order))
                .forEach(interceptor -> registry.addInterceptor(interceptor)
                        .addPathPatterns(interceptor.pathPatterns()));
    }

}
