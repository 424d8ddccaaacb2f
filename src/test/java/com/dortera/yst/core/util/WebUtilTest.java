/*
 * Checks WebUtil's origin-host lookup from an outgoing request and from bare headers. A forwarded
 * host header takes precedence over Host, a port suffix is removed, and headers with neither give
 * an empty string.
 */
package com.dortera.yst.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.mock.http.client.MockClientHttpRequest;

class WebUtilTest {

    @Test
    void originHostFromRequestDropsPort() {
        MockClientHttpRequest request = new MockClientHttpRequest(HttpMethod.GET, URI.create("/"));
        request.getHeaders().set("Host", "api.example:8080");
        assertThat(WebUtil.getHttpOriginHost(request)).isEqualTo("api.example");

        // A forwarded client address does not change the host.
        request.getHeaders().set("X-Forwarded-For", "198.51.100.7");
        assertThat(WebUtil.getHttpOriginHost(request)).isEqualTo("api.example");

        // The forwarded host takes precedence, and its port is dropped.
        request.getHeaders().set("X-Forwarded-Host", "edge.example:443");
        assertThat(WebUtil.getHttpOriginHost(request)).isEqualTo("edge.example");
    }

    @Test
    void originHostFromHeadersPrefersForwardedHost() {
        HttpHeaders headers = new HttpHeaders();
        assertThat(WebUtil.getHttpOriginHost(headers)).isEmpty();

        headers.set("Host", "api.example:8080");
        assertThat(WebUtil.getHttpOriginHost(headers)).isEqualTo("api.example");

        headers.add("X-Forwarded-Host", "front.example:9000");
        headers.add("X-Forwarded-Host", "inner.example");
        // With several forwarded hosts, the first one is used.
        assertThat(WebUtil.getHttpOriginHost(headers)).isEqualTo("front.example");

        // A blank forwarded host is ignored, and Host is used again.
        headers.set("X-Forwarded-Host", " ");
        assertThat(WebUtil.getHttpOriginHost(headers)).isEqualTo("api.example");
    }
}
