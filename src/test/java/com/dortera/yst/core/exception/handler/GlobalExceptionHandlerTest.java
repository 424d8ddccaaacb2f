/*
 * Calls test endpoints that each throw a different exception and checks the JSON body the global
 * handler returns. The body must hold the matching ApiCode code, the expected message and a
 * 17-digit errorNo, and each failure must add exactly one biz.error sample. The validation test
 * posts a blank name to check that the message of the first failed constraint is returned with
 * PARAMETER_EXCEPTION.
 */
package com.dortera.yst.core.exception.handler;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;
import com.dortera.yst.common.base.ApiCode;

import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.MeterRegistry;

import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class GlobalExceptionHandlerTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private MeterRegistry registry;

    /**
     * CSV columns are the endpoint suffix, the ApiCode constant name that JUnit converts to the
     * enum, and the exact message expected in the body.
     */
    @ParameterizedTest
    @CsvSource({
            "business, BUSINESS_EXCEPTION, 库存不足",
            "business-code, DAO_EXCEPTION, 写库失败",
            "illegal, PARAMETER_EXCEPTION, id 不能为空",
            "locked, USER_LOCKED_EXCEPTION, 用户账号已锁定",
            "rpc-timeout, SERVER_RESPONSE_TIMEOUT, 请求超时",
            "rpc-no-provider, CLOUD_SERVICE_UNAVAILABLE, 系统维护中，请稍后再试",
            "rpc-pool, THREAD_OVERFLOW, 当前访问用户过多，请稍后再试",
            "other, UNKNOWN_EXCEPTION, 未知异常"})
    void thrownExceptionBecomesFailure(String kind, ApiCode code, String msg) {
        // The count is taken before the request so that the assertion below checks an increase of
        // one. That way samples recorded by other tests in the same registry do not matter.
        double before = errorCount();

        Map<?, ?> body = rest.getForObject("/test/fail/" + kind, Map.class);

        assertThat(body.get("code")).isEqualTo(code.getCode());
        assertThat(body.get("msg")).isEqualTo(msg);
        assertThat((String) body.get("errorNo")).matches("\\d{17}");
        assertThat(errorCount()).isEqualTo(before + 1);
    }

    @Test
    void validationErrorGivesFirstMessage() {
        Map<?, ?> body = rest.postForObject("/test/valid", Map.of("name", " "), Map.class);

        assertThat(body.get("code")).isEqualTo(ApiCode.PARAMETER_EXCEPTION.getCode());
        assertThat(body.get("msg")).isEqualTo("name 不能为空");
    }

    private double errorCount() {
        // Adds up the counts of every biz.error summary, whatever its tags, so the check holds
        // however the handler tags a sample.
        return registry.find("biz.error").summaries().stream()
                .mapToDouble(DistributionSummary::count).sum();
    }
}
