/*
 * Shared base for the servlet and reactive web configurations. It supplies the application name
 * from spring.application.name, falling back to 未知项目, and registers a SpringContextHolder only
 * when no such bean already exists.
 */
package com.dortera.yst.core.config.web;

import com.dortera.yst.common.util.SpringContextHolder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/**
 * <p>
 * web配置
 *
 */
abstract class AbstractCustomWebConfig {

    @Value("${spring.application.name:未知项目}")
    protected String applicationName;

    @Bean
    @ConditionalOnMissingBean(SpringContextHolder.class)
    public SpringContextHolder springContextHolder() {
        return new SpringContextHolder();
    }

}
