/*
 * Holds two refresh-scoped settings bound from the yph.framework.feign.logging prefix: a switch
 * for Feign logging and a cap on the logged response length. Spring binds both fields through the
 * setters. afterPropertiesSet then logs the bound values, and destroy logs them again when the
 * bean is torn down. A configuration refresh can rebuild the bean, which produces another pair of
 * these log lines.
 */
package com.solrilia.yst.enhancement.feign.properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;

/**
 * feign Logging 配置项
 */
@RefreshScope
@ConfigurationProperties(prefix = "yph.framework.feign.logging")
public class FeignLoggingProperties implements InitializingBean, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeignLoggingProperties.class);

    /**
     * 是否启用Feign 日志记录
     */
    private boolean enabled = true;

    /**
     * 输出出来的响应实体最大长度
     */
    private int outputResponseLength = 8192;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getOutputResponseLength() {
        return outputResponseLength;
    }

    public void setOutputResponseLength(int outputResponseLength) {
        this.outputResponseLength = outputResponseLength;
    }

    @Override
    public String toString() {
        return "FeignLoggingProperties{" +
                "enabled=" + enabled +
                ", outputResponseLength=" + outputResponseLength +
                '}';
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The text comes from toString, so the log shows the values Spring actually bound, not
        // just the defaults.
        LOGGER.info("[afterPropertiesSet()] {}", this);
    }

    @Override
    public void destroy() throws Exception {
        LOGGER.info("[destroy()] {}", this);
    }
}
