/*
 * Holds property keys for switching web logging and request-body caching; the first is the same
 * key the web log interceptor bean is conditioned on.
 */
package com.solrilia.yst.enhancement.http.constant;

public class ConfigKeyConstants {

    private ConfigKeyConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String CFG_INTERCEPTOR_WEB_LOG_ENABLED = "yph.framework.interceptor.web.log.enabled";

    public static final String CFG_FILTER_CACHE_REQUEST_BODY = "yph.framework.filter.cache.request.body.enabled";
}
