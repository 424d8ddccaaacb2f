/*
 * A WebFlux filter that resolves a trace ID from the request header and keeps it in MDC while the
 * downstream chain runs.
 */
package com.dortera.yst.core.trace;

import org.slf4j.MDC;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

/**
 * WebFlux 日志跟踪处理器：请求头中的跟踪ID（为空时新建）在请求期间放入 MDC
 */
public class ReactiveWebLogTraceHandler extends AbstractLogTraceHandler implements WebFilter {

    public ReactiveWebLogTraceHandler(String traceIdPrefix) {
        super(traceIdPrefix);
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        // The ID is resolved once when the filter is called, before anything subscribes to the
        // chain.
        String traceId = traceIdOrNew(exchange.getRequest().getHeaders().getFirst(TRACE_ID));
        // doFirst puts the ID into MDC on the subscribing thread before the chain starts.
        // doFinally removes it on completion, error or cancellation.
        return chain.filter(exchange)
                .doFirst(() -> MDC.put(TRACE_ID, traceId))
                .doFinally(signal -> MDC.remove(TRACE_ID));
    }
}
