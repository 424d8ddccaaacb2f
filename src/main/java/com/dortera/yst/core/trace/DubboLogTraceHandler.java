/*
 * Carries a trace id across Dubbo calls, using the key "ystTraceId" both in MDC and in the
 * invocation attachments. On the consumer side it copies the id from the thread's MDC into the
 * outgoing attachments. On the provider side it copies the incoming attachment into MDC. The
 * filter is activated for both the provider and consumer groups.
 */
package com.dortera.yst.core.trace;

import java.util.Objects;

import org.apache.dubbo.common.constants.CommonConstants;
import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.MDC;

/**
 * Dubbo日志跟踪处理器
 */
@Activate(group = {CommonConstants.PROVIDER, CommonConstants.CONSUMER})
public class DubboLogTraceHandler implements Filter {


    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {

        RpcContext rpcContext = RpcContext.getContext();
        String traceId = null;
        // Saving this value first lets the finally block restore the thread's MDC exactly, or
        // remove the key if it was absent, so a pooled thread does not keep an id from an earlier
        // request.
        String previousTraceId = MDC.get("ystTraceId");

        // On the provider side, the incoming trace id goes into MDC so that local logs carry it,
        // and the thread's earlier value is put back after the call.
        if (rpcContext.isProviderSide()) {
            traceId = rpcContext.getAttachment("ystTraceId");
            // A missing or blank incoming id is ignored, and any value already in MDC stays in
            // place for the call.
            if (Objects.nonNull(traceId) && traceId.trim().length() > 0){
                MDC.put("ystTraceId", traceId);
            }
        }else {
            // On the consumer side the id is sent only when the current thread has a non-blank
            // value in MDC.
            traceId = MDC.get("ystTraceId");
            if (Objects.nonNull(traceId) && traceId.trim().length() > 0){
                rpcContext.setAttachment("ystTraceId", traceId);
            }
        }

        try {
            return invoker.invoke(invocation);
        } finally {
            if (previousTraceId == null) {
                MDC.remove("ystTraceId");
            } else {
                MDC.put("ystTraceId", previousTraceId);
            }
        }
    }
}
