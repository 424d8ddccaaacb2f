package com.dortera.yst.core.config;

import java.util.Map;

import org.apache.dubbo.rpc.RpcContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * description 将用户信息从主线程设置到异步线程中
 * 这里为了兼容RpcContext，添加了设置attachments,MDC内容
 */
@Component
public class CustomTaskDecorator implements TaskDecorator {

    private static final Logger log = LoggerFactory.getLogger(CustomTaskDecorator.class);

    /**
     * Decorate the given {@code Runnable}, returning a potentially wrapped
     * {@code Runnable} for actual execution, internally delegating to the
     * original {@code Runnable}.
     *
     * @param runnable the original {@link Runnable}
     * @return the decorated {@link Runnable}
     */
    @Override
    public Runnable decorate(Runnable runnable) {
        //当前线程上下文
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // All three contexts are thread-bound, so they are captured on the submitting thread at
        // decorate time; read inside the task they would be the pool thread's own.
        Map<String, String> attachments = RpcContext.getContext().getAttachments();
        String traceId = MDC.get("ystTraceId");
        return () -> {
            try {
                //设置子线程上下文
                SecurityContextHolder.getContext().setAuthentication(authentication);
                RpcContext.getContext().setAttachments(attachments);
                MDC.put("ystTraceId", traceId);
                log.info("设置子线程上下文, authentication:{}, attachments:{}, traceId:{}", authentication,
                    attachments, traceId);
                runnable.run();
            } finally {
                //清除子线程上下文
                SecurityContextHolder.getContext().setAuthentication(null);
                RpcContext.getContext().clearAttachments();
                MDC.clear();
            }
        };
    }
}
