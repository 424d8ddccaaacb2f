/*
 * Shared string keys: the header names that RocketMQ message fields are read under, a message-type
 * name, and two processing-status values.
 */
package com.dortera.yst.core.compensate.utils;

public interface RocketMqConstant {

    /**维护存入rocketmq消息头消息*/
    String ROCKETMQ_TOPIC = "rocketmq_TOPIC";
    String ROCKETMQ_KEYS = "rocketmq_KEYS";
    String ROCKETMQ_MESSAGE_ID = "rocketmq_MESSAGE_ID";
    String ROCKETMQ_RECONSUME_TIMES = "rocketmq_RECONSUME_TIMES";

    /**rocketmq表消息类型名称*/
    String ROCKETMQ_MESSAGE = "ROCKETMQ_MESSAGE";

    /**待处理状态*/
    String TO_BE_PROCESSED = "TO_BE_PROCESSED";
    /**已完成状态*/
    String PROCESSED = "PROCESSED";

}
