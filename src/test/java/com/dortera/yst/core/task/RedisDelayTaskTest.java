/*
 * Sends tasks through the Redis delay-task sender and watches the test app's recording handler to
 * see what was delivered. Each test instance uses a random key, so tasks from other tests or runs
 * are filtered out. waitFor polls the handler for a marker task, and the assertions then check the
 * other keys.
 */
package com.dortera.yst.core.task;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dortera.yst.TestApp;
import com.dortera.yst.core.task.delay.TaskInfo;
import com.dortera.yst.core.task.delay.support.redis.RedisDelayTaskSender;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class RedisDelayTaskTest {

    @Autowired
    private RedisDelayTaskSender sender;

    @Autowired
    private TestApp.RecordingTaskHandler handler;

    /**
     * JUnit creates a new instance for each test method, so every test gets fresh, unique task
     * keys.
     */
    private final String key = UUID.randomUUID().toString();

    @Test
    void dueTaskIsHandedToItsHandlerOnce() throws InterruptedException {
        sender.send("notify", key, "hello");
        // Scheduled one second ahead, so waiting for it also gives the immediate task time to
        // arrive.
        sender.send("notify", key + "-later", "later", LocalDateTime.now().plusSeconds(1));

        waitFor(key + "-later");
        // The extra second lets any duplicate delivery of the first task show up before the count
        // is taken.
        Thread.sleep(1000);

        List<TaskInfo<String>> received = received(key);
        assertThat(received).hasSize(1);
        assertThat(received.get(0).getPayload()).isEqualTo("hello");
        assertThat(received(key + "-later")).hasSize(1);
    }

    @Test
    void cancelledTaskNeverRuns() throws InterruptedException {
        sender.send("notify", key, "cancelled", LocalDateTime.now().plusSeconds(1));
        // Cancelled by type and key before it is due.
        sender.cancel("notify", key);
        // Has the same delay as the cancelled task, so by the time this marker arrives the
        // cancelled task would have run too.
        sender.send("notify", key + "-marker", "marker", LocalDateTime.now().plusSeconds(1));

        waitFor(key + "-marker");

        assertThat(received(key)).isEmpty();
    }

    @Test
    void blankTypeOrKeyIsRefused() {
        assertThatThrownBy(() -> sender.send(" ", key, "x")).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> sender.cancel("notify", "")).isInstanceOf(IllegalArgumentException.class);
    }

    private void waitFor(String taskKey) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, about ten seconds in all, and returns without
        // failing on timeout, leaving the outcome to the assertions that follow.
        for (int i = 0; i < 100 && received(taskKey).isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    private List<TaskInfo<String>> received(String taskKey) {
        return handler.received.stream().filter(task -> task.getTaskKey().equals(taskKey)).collect(Collectors.toList());
    }
}
