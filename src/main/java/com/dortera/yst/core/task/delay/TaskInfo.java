/*
 * A serializable record of one delayed task: its type, key, payload and due time. The payload is
 * bounded to Serializable so the whole object can be serialized.
 */
package com.dortera.yst.core.task.delay;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 延时任务信息
 */
@Data
public class TaskInfo<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskType;

    private String taskKey;

    private T payload;

    private LocalDateTime delayTime;
}
