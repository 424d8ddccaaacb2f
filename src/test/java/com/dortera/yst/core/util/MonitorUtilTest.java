/*
 * Checks that MonitorUtil records summaries into the Micrometer registry and builds InfluxDB
 * line-protocol text. Each test records through the static utility and then looks the meters up in
 * the shared registry bean.
 */
package com.dortera.yst.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;

import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.MeterRegistry;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class MonitorUtilTest {

    @Autowired
    private MeterRegistry registry;

    @Test
    void patternSummaryIsRegisteredUnderBizBucketWithTags() {
        // {0} and {1} are filled from the arguments. Bucket Order becomes biz.order, and Shop=A
        // and region=east become tags with lowercased keys. cost=3.5 and qty=2 each become a
        // separate summary, tagged metrics=cost or metrics=qty.
        MonitorUtil.summary("Order,Shop={0} region=east,cost={1} qty=2", "A", "3.5");

        DistributionSummary cost = registry.get("biz.order").tag("shop", "A").tag("region", "east").tag("metrics", "cost").summary();
        assertThat(cost.count()).isEqualTo(1);
        assertThat(cost.totalAmount()).isEqualTo(3.5);
        assertThat(registry.get("biz.order").tag("metrics", "qty").summary().totalAmount()).isEqualTo(2);
    }

    @Test
    void invalidParamIsRefusedAndNotRecorded() {
        // A param with a tag but no values, a pattern with no comma, and a non-numeric value must
        // each record nothing.
        MonitorUtil.summary(new MeterParam.Builder().bucketName("empty").addTag("k", "v").build());
        MonitorUtil.summary("nobucket", "x");
        MonitorUtil.summary("bad,k=v,cost=abc");

        assertThat(registry.find("biz.empty").meters()).isEmpty();
        // The bucketless pattern must not leave an error meter behind either.
        assertThat(registry.find("biz.error.bucket.name").meters()).isEmpty();
        assertThat(registry.find("biz.bad").meters()).isEmpty();
        // An empty param yields an empty line.
        assertThat(MonitorUtil.toInfluxDBLineProtocol(new MeterParam())).isEmpty();
    }

    @Test
    void lineProtocolEscapesNamesAndTags() {
        MeterParam param = new MeterParam.Builder().bucketName("pay.order").addTag("shop name", "a,b").addValue("cost", 3.0).build();

        // The bucket gets the biz_ prefix with dots turned into underscores. The space in the tag
        // key and the comma in the tag value are backslash-escaped, and a numeric timestamp ends
        // the line.
        assertThat(MonitorUtil.toInfluxDBLineProtocol(param)).matches("biz_pay_order,shop\\\\ name=a\\\\,b cost=3\\.0 \\d+");
        // Without tags, the measurement name is followed directly by a space and the fields.
        assertThat(MonitorUtil.toInfluxDBLineProtocol(new MeterParam.Builder().bucketName("x").addValue("v", 1.0).build()))
                .matches("biz_x v=1\\.0 \\d+");
    }
}
