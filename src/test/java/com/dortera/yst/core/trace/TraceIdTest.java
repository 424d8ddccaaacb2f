package com.dortera.yst.core.trace;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;

import java.util.Map;

import org.junit.jupiter.api.Test;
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
        Map<String, String> seen = trace("trace-42");

        assertThat(seen).containsEntry("mdc", "trace-42").containsEntry("feign", "trace-42")
                .containsEntry("dubbo", "trace-42").containsEntry("task", "trace-42");
    }

    @Test
    void blankTraceIdIsReplacedByAppNamePrefixedOne() {
        Map<String, String> seen = trace(" ");

        assertThat(seen.get("mdc")).startsWith("yst-test-").hasSizeGreaterThan("yst-test-".length());
        assertThat(seen.get("feign")).isEqualTo(seen.get("mdc"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> trace(String traceId) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("ystTraceId", traceId);
        return (Map<String, String>) rest.exchange("/test/trace", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
    }
}
