/*
 * Polls a Redis sorted set named after the task group for tasks whose due time has passed, and
 * hands each task to the handlers registered for its task type. The score of each member is a due
 * time in epoch seconds. The task body is kept in a Redis hash whose key is derived from the
 * group, under the same member string. Polling is scheduled only once both the handler map and the
 * Spring task registrar have been supplied, whichever of the two arrives last.
 */
package com.dortera.yst.core.task.delay.support.redis;

import cn.hutool.core.collection.CollUtil;

import com.dortera.yst.core.task.delay.DelayTaskHandler;
import com.dortera.yst.core.task.delay.TaskInfo;
import com.dortera.yst.core.task.delay.support.DelayTaskListener;
import com.dortera.yst.core.task.delay.support.TaskHelper;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.lang.NonNull;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * 基于Redis的延时任务监听器
 */
public class RedisDelayTaskListener<T extends Serializable> implements DelayTaskListener<T>, SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(RedisDelayTaskListener.class);
    private final RedisTemplate<Object, Object> redisTemplate;
    private final String taskGroup;
    private final Duration interval;
    private Map<String, Set<DelayTaskHandler<T>>> taskHandlers;
    private ScheduledTaskRegistrar scheduledTaskRegistrar;

    /**
     * Scores read local wall-clock time as UTC+8; the sender uses the same offset, so due times
     * written there and compared here line up.
     */
    private static final ZoneOffset ZONE_OFFSET = ZoneOffset.ofHours(8);

    /**
     * Key of the hash that holds task bodies; it is derived from the group by TaskHelper in the
     * same way as in the sender.
     */
    private final String taskDataPrefix;

    public RedisDelayTaskListener(RedisTemplate<Object, Object> redisTemplate, String taskGroup, Duration interval) {
        this.redisTemplate = redisTemplate;
        this.taskGroup = taskGroup;
        this.interval = interval;

        taskDataPrefix = TaskHelper.packTaskDataKey(taskGroup);
    }

    @Override
    public void registerHandler(Map<String, Set<DelayTaskHandler<T>>> delayTaskHandlers) {
        log.info("Redis获取延时任务时间间隔：{}s", interval.toSeconds());

        this.taskHandlers = delayTaskHandlers;

        registerTask();
    }

    @Override
    public void configureTasks(@NonNull ScheduledTaskRegistrar taskRegistrar) {
        this.scheduledTaskRegistrar = taskRegistrar;

        registerTask();
    }

    /**
     * Both registerHandler and configureTasks call this, and only the call that finds a non-empty
     * handler map and a set registrar schedules the poll, so either order of the two callbacks
     * ends with polling scheduled.
     */
    private void registerTask() {
        if (CollUtil.isEmpty(this.taskHandlers))
            return;

        if (Objects.isNull(this.scheduledTaskRegistrar))
            return;

        // With a fixed delay, the next poll starts one interval after the previous poll finishes,
        // so slow handlers lengthen the cycle and runs do not overlap.
        this.scheduledTaskRegistrar.addFixedDelayTask(this::pullTopic, interval.toMillis());
    }

    /**
     * Exceptions from a poll are logged at info level and are not rethrown out of the scheduled
     * run.
     */
    private void pullTopic() {

        try {
            execPull();
        } catch (Exception e) {
            log.info("Redis获取延时任务失败", e);
        }
    }

    private void execPull() throws Exception {
        // Members scored from 0 up to now are due; for example, a task scored 1000 is returned
        // once the current reading reaches epoch second 1000.
        Set<Object> taskList = redisTemplate.opsForZSet().rangeByScore(taskGroup, 0, LocalDateTime.now().toEpochSecond(ZONE_OFFSET));
        if (CollUtil.isNotEmpty(taskList)) {

            taskList.forEach(key -> {
                Object value = redisTemplate.opsForHash().get(taskDataPrefix, key);
                if (Objects.nonNull(value)) {

                    // The body is removed before any handler runs, so a handler that throws does
                    // not get the task again on a later poll.
                    redisTemplate.opsForHash().delete(taskDataPrefix, key);

                    TaskInfo<T> taskInfo = (TaskInfo<T>) value;

                    // If no handlers are registered for the task type, a warning is logged and the
                    // task is still removed below.
                    Set<DelayTaskHandler<T>> handlers = taskHandlers.get(taskInfo.getTaskType());
                    if (CollUtil.isEmpty(handlers)) {
                        log.warn("未找到延时任务【{}】的处理器", taskInfo.getTaskType());
                    } else {
                        handlers.forEach(service -> {
                            log.info("延时任务【{}】的消息：{}", service.getClass().getName(), taskInfo);
                            // Each handler's exception is caught, so the remaining handlers for
                            // the same task still run.
                            try {
                                service.execute(taskInfo);
                            } catch (Exception e) {
                                log.info("延时任务处理异常：", e);
                            }
                        });
                    }
                }

                // The member is removed even when no body was found in the hash, so such an entry
                // is not returned by later polls.
                redisTemplate.opsForZSet().remove(taskGroup, key);
            });
        }
    }
}
