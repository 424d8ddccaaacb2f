package com.dortera.yst.core.security.config;

import com.dortera.yst.core.logInfo.filter.RestApiFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 拦截器 bean
 */
@Configuration
public class RestApiFilterConfig {

    @Bean
    public FilterRegistrationBean getFilterRegistrationBean() {
        FilterRegistrationBean bean = new FilterRegistrationBean(new RestApiFilter());
        // Order -1000 places it ahead of filters registered with higher order values.
        bean.setOrder(-1000);
        bean.addUrlPatterns("/*", "/**");
        return bean;
    }

}
