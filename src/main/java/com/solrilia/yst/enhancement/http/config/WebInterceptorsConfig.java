/*
 * Registers the web interception beans, but only when servlet request classes are on the
 * classpath. WebInterceptorStrap is always created under this configuration. WebLogInterceptor is
 * created only when yph.framework.interceptor.web.log.enabled evaluates true; it defaults to true
 * when the property is absent, so logging must be switched off explicitly.
 */
package com.solrilia.yst.enhancement.http.config;

import com.solrilia.yst.enhancement.http.aspect.WebInterceptorStrap;
import com.solrilia.yst.enhancement.http.interceptor.log.WebLogInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * web 拦截器配置
 * 记录web接口的入参、出参、耗时等操作
 *
 */
@ConditionalOnClass(value = {RequestContextHolder.class, HttpServletRequest.class})
@Configuration
@Order(2)
public class WebInterceptorsConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebInterceptorsConfig.class);

    @Bean
    public WebInterceptorStrap webInterceptorStrap() {
        return new WebInterceptorStrap();
    }

    @Bean
    @ConditionalOnExpression("${yph.framework.interceptor.web.log.enabled: true}")
    public WebLogInterceptor webLogInterceptor() {
        // Logged once per creation, which confirms the property did not turn web logging off.
        LOGGER.info("====> 创建WebLogInterceptor");
        return new WebLogInterceptor();
    }

}
