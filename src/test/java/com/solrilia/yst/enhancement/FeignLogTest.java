/*
 * Checks the Feign request and response log lines by capturing console output around calls made
 * through the test app's Feign client and caller beans. Lines are found by the "Feign Request
 * --->" and "Feign Response <---" markers. Because the captured output keeps growing within a
 * test, later checks also see the earlier lines.
 */
package com.solrilia.yst.enhancement;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ExtendWith(OutputCaptureExtension.class)
class FeignLogTest {

    @Autowired
    private TestApp.LocalClient client;

    @Autowired
    private TestApp.FeignCaller caller;

    @Autowired
    private TestRestTemplate rest;

    @Test
    void feignCallLogsRequestAndResponse(CapturedOutput output) {
        // The local client posts to the test app's own /test/body endpoint, which sends the body
        // back.
        assertThat(client.body("plain-body")).isEqualTo("plain-body");

        // Both lines carry the body, and the response line also carries the status and the elapsed
        // time.
        assertThat(output.getOut()).contains("Feign Request ---> POST http://localhost:18765/test/body", "body[plain-body]")
                .containsPattern("Feign Response <--- http://localhost:18765/test/body 200 .*body\\[plain-body].*elapsedTime");
    }

    @Test
    void ignoreAnnotationsHideBodiesAndAreResetAfter(CapturedOutput output) {
        // The request body is replaced by a placeholder, while the response body is still logged.
        caller.bodyIgnoringRequest("hidden-request");
        // Exactly one request line is expected at this point in the test.
        assertThat(output.getOut().lines().filter(line -> line.contains("Feign Request --->")))
                .singleElement().asString().contains("body[ignore request body]").doesNotContain("hidden-request");
        assertThat(output.getOut()).containsPattern("Feign Response <--- .*body\\[hidden-request]");

        // The other annotation hides the response body instead.
        caller.headersIgnoringResult();
        assertThat(output.getOut()).containsPattern("Feign Response <--- http://localhost:18765/test/headers 200 .*body\\[Ignore Response]");

        // A later plain call logs its body again, so the ignore settings do not outlast the
        // annotated calls.
        client.body("after");
        assertThat(output.getOut()).contains("body[after]");
    }

    @Test
    void authorizationHeaderIsForwardedAndMaskedInTheLog(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth("abc");

        // The relay endpoint calls onward through Feign and returns the authorization header the
        // far end received.
        Map<?, ?> relayed = rest.exchange("/test/relay", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();

        assertThat(relayed.get("authorization")).isEqualTo("Bearer abc");
        // The header is forwarded unchanged but appears masked in the request log line.
        assertThat(output.getOut().lines().filter(line -> line.contains("Feign Request --->")))
                .singleElement().asString().contains("authorization: ******;").doesNotContain("Bearer abc");
    }
}
