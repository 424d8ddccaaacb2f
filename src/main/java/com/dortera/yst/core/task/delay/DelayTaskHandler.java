package com.dortera.yst.core.task.delay;

import java.io.Serializable;

/**
 * 延时任务处理器
 */
public interface DelayTaskHandler<T extends Serializable> {

    /**
     * 执行到期的任务
     *
     * @param taskInfo 任务信息
     */
    void execute(TaskInfo<T> taskInfo);
}
