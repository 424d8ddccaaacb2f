/*
 * Schedules delayed tasks in Redis for the listener in this package to pick up. Each task becomes
 * a sorted-set member under the group name, scored by its due time in epoch seconds, plus a hash
 * entry under the same member key that holds the task body built by buildTask. Cancelling removes
 * both entries. Any Redis failure is wrapped in BusinessException.
 */
package com.dortera.yst.core.task.delay.support.redis;

import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.core.task.delay.support.AbstractTaskSender;
import com.dortera.yst.core.task.delay.support.TaskHelper;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 基于Redis的延时任务发送器
 */
public class RedisDelayTaskSender extends AbstractTaskSender {

    private static final Logger log = LoggerFactory.getLogger(RedisDelayTaskSender.class);

    private final RedisTemplate<Object, Object> redisTemplate;

    private final String taskGroup;

    private final String taskDataPrefix;

    private static final ZoneOffset ZONE_OFFSET = ZoneOffset.ofHours(8);


    public RedisDelayTaskSender(RedisTemplate<Object, Object> redisTemplate, String taskGroup) {
        this.redisTemplate = redisTemplate;
        this.taskGroup = taskGroup;

        this.taskDataPrefix = TaskHelper.packTaskDataKey(taskGroup);
    }

    @Override
    public <T extends Serializable> void send(String taskType, String taskKey, T payload, LocalDateTime delayTime) {
        // A null delay time means the task is due now, so it is picked up on the listener's next
        // poll.
        LocalDateTime delay = delayTime;
        if (Objects.isNull(delay))
            delay = LocalDateTime.now();

        beforeSend(taskType, taskKey, payload, delay);

        // The member key combines type and key, so sending the same pair again overwrites the
        // earlier score and body instead of adding a second task.
        String key = TaskHelper.packTaskKey(taskType, taskKey);

        try {
            // The score uses the same UTC+8 reading as the listener; for example, a local due time
            // of 10:00 is stored as the epoch second of 02:00 UTC that day.
            redisTemplate.opsForZSet().add(taskGroup, key, delay.toEpochSecond(ZONE_OFFSET));

            redisTemplate.opsForHash().put(taskDataPrefix, key, buildTask(taskType, taskKey, payload, delayTime));
        } catch (Exception e) {
            throw new BusinessException("发送任务失败", e);
        }
    }

    @Override
    public <T extends Serializable> void send(String taskType, String taskKey, T payload) {
        this.send(taskType, taskKey, payload, null);
    }

    @Override
    public void cancel(String taskType, String taskKey) {
        beforeCancel(taskType, taskKey);

        String key = TaskHelper.packTaskKey(taskType, taskKey);

        try {
            // Redis treats removing a missing member or hash field as a no-op, so cancelling a
            // task that is unknown or has already run completes without error.
            redisTemplate.opsForZSet().remove(taskGroup, key);

            redisTemplate.opsForHash().delete(taskDataPrefix, key);
        } catch (Exception e) {
            throw new BusinessException("取消任务失败", e);
        }
    }
}
