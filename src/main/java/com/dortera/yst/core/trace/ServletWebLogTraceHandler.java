/*
 * A servlet filter that puts the request's trace ID, or a new one, into MDC for as long as the
 * rest of the chain runs.
 */
package com.dortera.yst.core.trace;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.MDC;

/**
 * Servlet 日志跟踪处理器：请求头中的跟踪ID（为空时新建）在请求期间放入 MDC
 */
public class ServletWebLogTraceHandler extends AbstractLogTraceHandler implements Filter {

    public ServletWebLogTraceHandler(String traceIdPrefix) {
        super(traceIdPrefix);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // The header lookup uses the same key as MDC; the cast assumes an HTTP request.
        MDC.put(TRACE_ID, traceIdOrNew(((HttpServletRequest) request).getHeader(TRACE_ID)));
        // The finally block removes the ID even when the chain throws, so it does not carry over
        // to the next request served on the same pooled thread.
        try {
            chain.doFilter(request, response);
        } finally {
            MDC.remove(TRACE_ID);
        }
    }
}
