/*
 * Exposes spring.application.name through a static getter, defaulting to missing-app-name; the
 * value is null until Spring creates this component.
 */
package com.solrilia.yst.enhancement.http.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AppNameUtil {

    private AppNameUtil() {
    }

    private static String appName;

    // Spring 不会注入静态字段,通过实例方法写入
    @Value("${spring.application.name:missing-app-name}")
    void setAppName(String name) {
        AppNameUtil.appName = name;
    }

    public static String getAppName() {
        return appName;
    }
}
