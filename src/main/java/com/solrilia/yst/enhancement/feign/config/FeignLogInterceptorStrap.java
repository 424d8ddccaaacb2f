/*
 * Aspect on methods or types annotated with IgnoreFeignLogRequest or IgnoreFeignLogResult: before
 * the method it stores "true" in ThreadLocalContextHolder under the keys InfoFeignLogger reads, so
 * Feign calls made during the method log their bodies as ignored, and afterwards it blanks both
 * flags. AllowLogResult on the method, or disabled Feign logging, stops the flags from being set.
 */
package com.solrilia.yst.enhancement.feign.config;

import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.FEIGN_LOG_IGNORE_REQUEST;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.FEIGN_LOG_IGNORE_RESULT;

import com.solrilia.yst.enhancement.annotation.AllowLogResult;
import com.solrilia.yst.enhancement.annotation.IgnoreFeignLogRequest;
import com.solrilia.yst.enhancement.annotation.IgnoreFeignLogResult;
import com.solrilia.yst.enhancement.feign.properties.FeignLoggingProperties;
import com.solrilia.yst.enhancement.http.util.ThreadLocalContextHolder;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 配合annotation模块使用。根据annotation模块标注的注解信息判断 是否允许用FEIGN打印log
 */
@Aspect
public class FeignLogInterceptorStrap {

    @Autowired
    private FeignLoggingProperties feignLoggingProperties;

    @Pointcut("@within(com.solrilia.yst.enhancement.annotation.IgnoreFeignLogResult) || " +
            "@within(com.solrilia.yst.enhancement.annotation.IgnoreFeignLogRequest)  || " +
            "@annotation(com.solrilia.yst.enhancement.annotation.IgnoreFeignLogResult) || " +
            "@annotation(com.solrilia.yst.enhancement.annotation.IgnoreFeignLogRequest)")
    public void feignLogConfig() {

    }

    @Before("feignLogConfig()")
    public void doBefore(JoinPoint joinPoint) {
        MethodSignature joinPointObject = (MethodSignature) joinPoint.getSignature();
        Method method = joinPointObject.getMethod();
        boolean result = method.isAnnotationPresent(AllowLogResult.class);

        // With AllowLogResult present no flag is set, so bodies are logged even when an ignore
        // annotation also matched.
        if (result || !feignLoggingProperties.isEnabled()) {
            return;
        }


        // Method and declaring type are checked separately because the pointcut may have matched
        // on either.
        if (method.isAnnotationPresent(IgnoreFeignLogResult.class) ||
                joinPointObject.getDeclaringType().isAnnotationPresent(IgnoreFeignLogResult.class)) {
            ThreadLocalContextHolder.put(FEIGN_LOG_IGNORE_RESULT, "true");
        }
        if (method.isAnnotationPresent(IgnoreFeignLogRequest.class) ||
                joinPointObject.getDeclaringType().isAnnotationPresent(IgnoreFeignLogRequest.class)) {
            ThreadLocalContextHolder.put(FEIGN_LOG_IGNORE_REQUEST, "true");
        }

    }

    @After("feignLogConfig()")
    public void doAfter(JoinPoint joinPoint) {
        ThreadLocalContextHolder.put(FEIGN_LOG_IGNORE_REQUEST, "");
        ThreadLocalContextHolder.put(FEIGN_LOG_IGNORE_RESULT, "");
    }

}
