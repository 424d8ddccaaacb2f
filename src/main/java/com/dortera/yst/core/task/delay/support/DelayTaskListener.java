package com.dortera.yst.core.task.delay.support;

import com.dortera.yst.core.task.delay.DelayTaskHandler;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 延时任务监听器
 */
public interface DelayTaskListener<T extends Serializable> {

    /**
     * 注册处理器
     *
     * @param delayTaskHandlers 任务类型与其处理器
     */
    void registerHandler(Map<String, Set<DelayTaskHandler<T>>> delayTaskHandlers);
}
