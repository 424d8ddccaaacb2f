package com.dortera.yst.core.task.delay.support;

/**
 * 延时任务 key 组装
 */
public class TaskHelper {

    private TaskHelper() {
    }

    /**
     * 任务组的数据 key
     */
    public static String packTaskDataKey(String taskGroup) {
        return taskGroup + ":data";
    }

    /**
     * 任务 key：任务类型加业务 key
     */
    public static String packTaskKey(String taskType, String taskKey) {
        return taskType + ":" + taskKey;
    }
}
