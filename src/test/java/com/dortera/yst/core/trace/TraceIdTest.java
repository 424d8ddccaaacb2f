/*
 * Checks how the ystTraceId value, sent as a header or a Dubbo attachment, travels through a
 * request. The HTTP tests call a test endpoint that reports the trace id it saw in each place,
 * under the keys mdc, feign, dubbo and task. The Dubbo test drives the provider-side handler
 * directly with a mocked invoker.
 */
package com.dortera.yst.core.trace;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dortera.yst.TestApp;

import java.util.Map;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.rpc.AsyncRpcResult;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcContext;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class TraceIdTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void incomingTraceIdReachesFeignDubboAndPoolTasks() {
        // An incoming id must reach the logging context, a Feign call, a Dubbo call and a pool
        // task unchanged.
        Map<String, String> seen = trace("trace-42");

        assertThat(seen).containsEntry("mdc", "trace-42").containsEntry("feign", "trace-42")
                .containsEntry("dubbo", "trace-42").containsEntry("task", "trace-42");
    }

    @Test
    void blankTraceIdIsReplacedByAppNamePrefixedOne() {
        // A blank header is treated as missing, so a new id has to be generated.
        Map<String, String> seen = trace(" ");

        // The generated id is the application name plus a dash with more text after it, and the
        // Feign call must reuse it.
        assertThat(seen.get("mdc")).startsWith("yst-test-").hasSizeGreaterThan("yst-test-".length());
        assertThat(seen.get("feign")).isEqualTo(seen.get("mdc"));
    }

    @Test
    void dubboProviderPutsBackTheThreadsEarlierTraceId() {
        // Leaves this thread with no earlier trace id, so after the call the MDC should be empty
        // again.
        MDC.remove("ystTraceId");
        Invoker<?> invoker = mock(Invoker.class);
        // The mock returns whatever trace id is in the MDC during the call, which shows what the
        // handler set.
        when(invoker.invoke(any())).thenAnswer(call -> AsyncRpcResult.newDefaultAsyncResult(MDC.get("ystTraceId"), null));
        // side=provider in the URL marks the call as provider side, with the id arriving as an
        // attachment.
        RpcContext.getContext().setUrl(URL.valueOf("dubbo://localhost/echo?side=provider"));
        RpcContext.getContext().setAttachment("ystTraceId", "call-1");
        try {
            assertThat(new DubboLogTraceHandler().invoke(invoker, mock(Invocation.class)).getValue()).isEqualTo("call-1");
            assertThat(MDC.get("ystTraceId")).isNull();
        } finally {
            // Clears the thread-bound RpcContext so its URL and attachment do not reach other
            // tests.
            RpcContext.removeContext();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> trace(String traceId) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("ystTraceId", traceId);
        return (Map<String, String>) rest.exchange("/test/trace", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
    }
}
