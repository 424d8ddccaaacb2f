/*
 * Active only in reactive web applications, this creates the log trace handler with the inherited
 * application name. It gives the handler the highest precedence, so it is ordered ahead of other
 * ordered components of its kind.
 */
package com.dortera.yst.core.config.web;

import com.dortera.yst.core.trace.ReactiveWebLogTraceHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * <p>
 * web配置
 *
 */
@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
public class CustomReactiveWebConfig extends AbstractCustomWebConfig {

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public ReactiveWebLogTraceHandler reactiveWebLogTraceHandler() {
        return new ReactiveWebLogTraceHandler(applicationName);
    }

}
