/*
 * Ties MonitorUtil's static state to the Spring context lifecycle. MonitorUtil is initialised with
 * the context's MeterRegistry when this bean receives the context, and torn down when the bean is
 * destroyed at shutdown.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.util.MonitorUtil;

import io.micrometer.core.instrument.MeterRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;

/**
 * @description 注入MeterRegistry
 **/
@Configuration
public class MonitorUtilConfig implements ApplicationContextAware, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorUtilConfig.class);

    @Override
    public void destroy() throws Exception {
        LOGGER.info("=========> 销毁:MonitorUtil - 开始");
        MonitorUtil.destroy();
        LOGGER.info("=========> 销毁:MonitorUtil - 结束");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        LOGGER.info("=========> 初始化:MonitorUtil - 开始");
        LOGGER.info("{}", applicationContext);
        // Lookup by type needs exactly one MeterRegistry bean, or a primary one among several.
        // Otherwise getBean throws and this configuration fails to start.
        MonitorUtil.init(applicationContext.getBean(MeterRegistry.class));
        LOGGER.info("=========> 初始化:MonitorUtil - 结束");
    }
}
