/*
 * Checks the controller begin and end log lines and the one-line REST API access log, by capturing
 * console output while the test server is called. line picks the last captured line that holds a
 * marker.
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

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ExtendWith(OutputCaptureExtension.class)
class WebLogTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void controllerCallLogsBeginAndEndWithPasswordMasked(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        // There are two addresses in the forwarded chain, and the log must show the first one as
        // the client.
        headers.set("X-Forwarded-For", "203.0.113.7, 198.51.100.2");

        // The password field must be masked in the logged body, while the other fields stay
        // readable.
        rest.postForObject("/test/echo", new HttpEntity<>(Map.of("name", "alice", "password", "s3cret"), headers), Map.class);

        String begin = line(output, "WEBLOG BEGIN");
        assertThat(begin).contains("URL:[http://localhost:18765/test/echo]", "METHOD:[POST]", "CLIENT_IP:[203.0.113.7]",
                "\"password\":\"******\"", "\"name\":\"alice\"").doesNotContain("s3cret");
        String end = line(output, "WEBLOG END");
        // The end line names the controller method and includes its response, whose data is the
        // posted name.
        assertThat(end).contains("CLASS_METHOD:[com.dortera.yst.TestApp$TestController.echo]", "\"data\":\"alice\"")
                .containsPattern("SPEND_TIME\\(ms\\):\\[\\d+]");
    }

    @Test
    void restApiFilterLogsOneLinePerRequest(CapturedOutput output) throws InterruptedException {
        rest.getForObject("/test/headers", Map.class);

        // the filter logs after the response is written
        for (int i = 0; i < 50 && !output.getOut().contains("REST API GET"); i++) {
            Thread.sleep(100);
        }
        // The status and the elapsed milliseconds appear on the same line as the method and path.
        assertThat(output.getOut()).containsPattern("REST API GET /test/headers status:200 time:\\d+ms");
    }

    private String line(CapturedOutput output, String marker) {
        // reduce keeps the last match and falls back to an empty string, so a missing line fails
        // the content assertions instead of causing a null.
        return output.getOut().lines().filter(l -> l.contains(marker)).reduce((first, last) -> last).orElse("");
    }
}
