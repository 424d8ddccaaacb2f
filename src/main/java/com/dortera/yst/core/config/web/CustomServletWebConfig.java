/*
 * In servlet web applications, registers the servlet log trace handler as a filter built with the
 * inherited application name.
 */
package com.dortera.yst.core.config.web;

import com.dortera.yst.core.trace.ServletWebLogTraceHandler;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * web配置
 *
 */
@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class CustomServletWebConfig extends AbstractCustomWebConfig{

    @Bean
    public FilterRegistrationBean<ServletWebLogTraceHandler> logMdcFilterFilterRegistrationBean() {
        FilterRegistrationBean<ServletWebLogTraceHandler> registrationBean =
                new FilterRegistrationBean<>(new ServletWebLogTraceHandler(applicationName));
        // The pattern matches every request path, so each request passes through the handler.
        registrationBean.setUrlPatterns(List.of("/*"));
        // Integer.MIN_VALUE is the lowest possible order value, so this filter sorts ahead of
        // every filter with a higher order.
        registrationBean.setOrder(Integer.MIN_VALUE);
        return registrationBean;
    }

}
