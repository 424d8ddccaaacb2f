/*
 * Base class for delayed-task senders. Subclasses implement sending and cancelling, and can call
 * the protected hooks to validate the type and key and to assemble a TaskInfo.
 */
package com.dortera.yst.core.task.delay.support;

import cn.hutool.core.lang.Assert;

import com.dortera.yst.core.task.delay.TaskInfo;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 延时任务发送器
 */
public abstract class AbstractTaskSender {

    /**
     * 发送在 delayTime 到期的任务
     */
    public abstract <T extends Serializable> void send(String taskType, String taskKey, T payload, LocalDateTime delayTime);

    /**
     * 发送立即到期的任务
     */
    public abstract <T extends Serializable> void send(String taskType, String taskKey, T payload);

    /**
     * 取消任务
     */
    public abstract void cancel(String taskType, String taskKey);

    /**
     * Only the type and key are checked; the payload and the due time are accepted even when null.
     */
    protected <T extends Serializable> void beforeSend(String taskType, String taskKey, T payload, LocalDateTime delayTime) {
        checkTask(taskType, taskKey);
    }

    protected void beforeCancel(String taskType, String taskKey) {
        checkTask(taskType, taskKey);
    }

    /**
     * Copies the four arguments into a new TaskInfo unchanged, so a null delayTime stays null.
     */
    protected <T extends Serializable> TaskInfo<T> buildTask(String taskType, String taskKey, T payload, LocalDateTime delayTime) {
        TaskInfo<T> taskInfo = new TaskInfo<>();
        taskInfo.setTaskType(taskType);
        taskInfo.setTaskKey(taskKey);
        taskInfo.setPayload(payload);
        taskInfo.setDelayTime(delayTime);
        return taskInfo;
    }

    private void checkTask(String taskType, String taskKey) {
        // Hutool's Assert throws IllegalArgumentException on blank input, so null, empty and
        // whitespace-only values all fail before anything is sent or cancelled.
        Assert.notBlank(taskType, "任务类型不能为空");
        Assert.notBlank(taskKey, "任务key不能为空");
    }
}
