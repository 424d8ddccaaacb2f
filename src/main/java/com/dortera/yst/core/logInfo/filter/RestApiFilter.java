/*
 * A servlet filter that times each request through the rest of the chain. It logs one info line
 * with the method, URI, status and elapsed milliseconds.
 */
package com.dortera.yst.core.logInfo.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每个请求记录一行：请求方式、URI、响应状态和耗时
 */
public class RestApiFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(RestApiFilter.class);

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        long start = System.currentTimeMillis();
        // The finally block logs even when a later filter or the handler throws. The logged status
        // is whatever the response holds at that moment.
        try {
            chain.doFilter(request, response);
        } finally {
            // The casts assume an HTTP request and response; any other servlet type fails here
            // with a ClassCastException.
            log.info("REST API {} {} status:{} time:{}ms", ((HttpServletRequest) request).getMethod(),
                    ((HttpServletRequest) request).getRequestURI(), ((HttpServletResponse) response).getStatus(),
                    System.currentTimeMillis() - start);
        }
    }
}
