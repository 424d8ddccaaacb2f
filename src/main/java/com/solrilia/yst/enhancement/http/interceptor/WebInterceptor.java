package com.solrilia.yst.enhancement.http.interceptor;

import org.aspectj.lang.JoinPoint;

/**
 * Web拦截器
 *
 */
public interface WebInterceptor {
    /**
     * 切面前调用，可用于判断一些鉴权等操作,检测前端请求的header参数
     *
     * @param joinPoint 上下文
     */
    default void doBefore(JoinPoint joinPoint){}

    /**
     * 切面正常执行完调用
     *
     * @param ret 返回值
     */
    default void doAfterReturning(Object ret){}

    /**
     * 切面在方法return/throws前执行,通常用于释放资源
     *
     * @param joinPoint 上下文
     */
    default void doAfter(JoinPoint joinPoint){}

    /**
     * 切面在抛出错误时执行
     *
     * @param joinPoint 上下文
     */
    default void doAfterThrowing(JoinPoint joinPoint, Exception exception){}
}
