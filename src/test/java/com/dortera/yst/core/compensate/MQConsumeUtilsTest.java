/*
 * Tests that MQConsumeUtils.recordMessage turns a map of RocketMQ-style headers into a row of
 * sys_rocketmq_consume_log, and reads that row back through JdbcTemplate. The headers helper
 * builds the four rocketmq_ headers that each call needs, and only the key and the reconsume count
 * change between cases. count() measures the whole table so that the failure test can show the
 * table is the same size afterwards.
 */
package com.dortera.yst.core.compensate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dortera.yst.TestApp;
import com.dortera.yst.core.compensate.utils.MQConsumeUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class MQConsumeUtilsTest {

    @Autowired
    private MQConsumeUtils mqConsumeUtils;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void recordMessageWritesRowKeyedByMessageKey() {
        // The row id is expected to be the numeric value of the rocketmq_KEYS header, which is why
        // key "4242" is looked up as 4242L below. The reconsume count "2" should come back as the
        // integer 2.
        mqConsumeUtils.recordMessage(headers("4242", "2"));

        Map<String, Object> row = jdbcTemplate.queryForMap("select * from sys_rocketmq_consume_log where id = ?", 4242L);
        assertThat(row).containsEntry("CONSUMER_TOPIC", "order-topic").containsEntry("CONSUMER_KEY", "4242")
                .containsEntry("MESSAGE_ID", "msg-1").containsEntry("RECONSUME_TIMES", 2);
        assertThat(row.get("CREATE_TIME")).isNotNull();
    }

    @Test
    void badHeadersAreRefusedBeforeAnythingIsSaved() {
        Integer before = count();

        // Null headers, a key that is not a number and a null reconsume count must each throw the
        // stated type. The count check afterwards shows that none of them inserted a row before
        // failing.
        assertThatThrownBy(() -> mqConsumeUtils.recordMessage(null)).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> mqConsumeUtils.recordMessage(headers("not-a-number", "0"))).isInstanceOf(NumberFormatException.class);
        assertThatThrownBy(() -> mqConsumeUtils.recordMessage(headers("77", null))).isInstanceOf(NumberFormatException.class);

        assertThat(count()).isEqualTo(before);
    }

    private Integer count() {
        return jdbcTemplate.queryForObject("select count(*) from sys_rocketmq_consume_log", Integer.class);
    }

    private static Map<String, String> headers(String keys, String reconsumeTimes) {
        Map<String, String> headers = new HashMap<>();
        headers.put("rocketmq_TOPIC", "order-topic");
        headers.put("rocketmq_KEYS", keys);
        headers.put("rocketmq_MESSAGE_ID", "msg-1");
        headers.put("rocketmq_RECONSUME_TIMES", reconsumeTimes);
        return headers;
    }
}
