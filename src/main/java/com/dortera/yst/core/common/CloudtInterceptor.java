package com.dortera.yst.core.common;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 应用实现的拦截器，由 CloudtWebMvcConfig 按 order() 顺序注册到 pathPatterns() 路径上
 */
public interface CloudtInterceptor extends HandlerInterceptor {

    /**
     * 注册顺序，小的先执行
     */
    int order();

    /**
     * 拦截的路径
     */
    String[] pathPatterns();
}
