/*
 * Around advice on every method of classes annotated as controllers. It runs all WebInterceptor
 * beans in one order: doBefore, then doAfterReturning or doAfterThrowing, then doAfter.
 */
package com.solrilia.yst.enhancement.http.aspect;

import com.solrilia.yst.enhancement.http.interceptor.WebInterceptor;

import java.util.List;
import java.util.stream.Collectors;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 在 Controller 方法前后按 @Order 顺序调用所有 WebInterceptor
 */
@Aspect
public class WebInterceptorStrap {

    @Autowired
    private ObjectProvider<WebInterceptor> interceptors;

    @Around("@within(org.springframework.web.bind.annotation.RestController) || @within(org.springframework.stereotype.Controller)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        // The list is taken fresh on each call and follows @Order or Ordered. The same order is
        // used for every phase.
        List<WebInterceptor> ordered = interceptors.orderedStream().collect(Collectors.toList());
        // This runs outside the try block, so if a doBefore throws, the controller method and all
        // later phases, including doAfter, are skipped.
        ordered.forEach(interceptor -> interceptor.doBefore(joinPoint));
        try {
            Object ret = joinPoint.proceed();
            ordered.forEach(interceptor -> interceptor.doAfterReturning(ret));
            return ret;
        } catch (Exception e) {
            ordered.forEach(interceptor -> interceptor.doAfterThrowing(joinPoint, e));
            throw e;
        } finally {
            ordered.forEach(interceptor -> interceptor.doAfter(joinPoint));
        }
    }
}
