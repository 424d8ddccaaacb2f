/*
 * Boots the test application on its configured port and checks the wiring over HTTP and in the
 * live context: interceptor order, per-data-source health details from the actuator, the export
 * service's thread pool, common meter tags and the application name. Every check reads results
 * from the running context instead of building objects by hand, so the expected values depend on
 * TestApp's configuration and test controllers.
 */
package com.dortera.yst.core.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;
import com.dortera.yst.core.service.ExportExcelService;
import com.solrilia.yst.enhancement.http.util.AppNameUtil;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class WebConfigTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ExportExcelService exportExcelService;

    @Autowired
    private CustomTaskDecorator customTaskDecorator;

    @Autowired
    private MeterRegistry registry;

    @Test
    void cloudtInterceptorsRunInOrderOnTheirPaths() {
        // The endpoint returns the names recorded by each interceptor that ran. An exact, ordered
        // match proves that both ran and that "first" came before "second".
        assertThat(rest.getForObject("/test/interceptors", List.class)).containsExactly("first", "second");
    }

    @Test
    void healthReportsRoutingSourceUnknownAndPlainSourceUp() {
        Map<String, Object> db = component(rest.getForObject("/actuator/health", Map.class), "db");

        // The routing source is expected to report UNKNOWN with only a routing flag, while the
        // plain source is validated with "select 1".
        Map<String, Object> routing = component(db, "routingDataSource");
        assertThat(routing.get("status")).isEqualTo("UNKNOWN");
        assertThat(routing.get("details")).isEqualTo(Map.of("routing", true));
        Map<String, Object> plain = component(db, "dataSource");
        assertThat(plain.get("status")).isEqualTo("UP");
        assertThat(plain.get("details")).asString().contains("validationQuery=select 1");
    }

    @Test
    void contextStartsExportServiceCommonTagsAndAppName() {
        // The pool is read by reflection from the private taskExecutor field. It is expected to
        // have core size 2, max size 4, and to carry the context's own CustomTaskDecorator
        // instance.
        ThreadPoolTaskExecutor pool = (ThreadPoolTaskExecutor) ReflectionTestUtils.getField(exportExcelService, "taskExecutor");
        assertThat(pool.getCorePoolSize()).isEqualTo(2);
        assertThat(pool.getMaxPoolSize()).isEqualTo(4);
        assertThat(ReflectionTestUtils.getField(pool, "taskDecorator")).isSameAs(customTaskDecorator);

        // A fresh counter is created here so that its id shows the common tags the registry adds
        // to each new meter.
        registry.counter("probe").increment();
        assertThat(registry.get("probe").counter().getId().getTag("app_name")).isEqualTo("yst-test");
        assertThat(registry.get("probe").counter().getId().getTag("ip")).isNotBlank();

        assertThat(AppNameUtil.getAppName()).isEqualTo("yst-test");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> component(Map<?, ?> health, String name) {
        return (Map<String, Object>) ((Map<String, Object>) health.get("components")).get(name);
    }
}
