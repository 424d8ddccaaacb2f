/*
 * Shared base for the trace filters. It supplies the trace key and the rule that keeps an incoming
 * trace ID or creates a new one.
 */
package com.dortera.yst.core.trace;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

/**
 * 日志跟踪处理器基类，生成以应用名为前缀的跟踪ID
 */
public abstract class AbstractLogTraceHandler {

    /**
     * MDC、请求头和 Dubbo 附件中跟踪ID的 key
     */
    protected static final String TRACE_ID = "ystTraceId";

    private final String traceIdPrefix;

    protected AbstractLogTraceHandler(String traceIdPrefix) {
        this.traceIdPrefix = traceIdPrefix;
    }

    /**
     * 传入的跟踪ID，为空时新建：前缀加随机串
     */
    protected String traceIdOrNew(String incoming) {
        // Blank covers null and whitespace. With the prefix "app", a new ID is "app-" followed by
        // a 32-character hex UUID without dashes.
        return StrUtil.isBlank(incoming) ? traceIdPrefix + "-" + IdUtil.fastSimpleUUID() : incoming;
    }
}
