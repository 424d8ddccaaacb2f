/*
 * Adds the current thread's MDC trace id as a header on each outgoing Feign request, using the
 * TRACE_ID name inherited from AbstractLogTraceHandler for both the MDC key and the header.
 */
package com.dortera.yst.core.trace;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.slf4j.MDC;

/**
 * Feign日志跟踪处理器
 */
public class FeignLogTraceHandler extends AbstractLogTraceHandler implements RequestInterceptor {
    public FeignLogTraceHandler(String traceIdPrefix) {
        super(traceIdPrefix);
    }

    @Override
    public void apply(RequestTemplate template) {
        String traceId = MDC.get(TRACE_ID);

        template.header(TRACE_ID, traceId);
    }
}
