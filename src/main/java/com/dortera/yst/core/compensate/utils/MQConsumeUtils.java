/*
 * Turns the headers of a consumed RocketMQ message into one consume-log record and saves it
 * through the injected log service. recordMessage reads the topic, keys, message id and reconsume
 * count from the header map, then passes them to createOne.
 */
package com.dortera.yst.core.compensate.utils;

import cn.hutool.core.lang.Assert;

import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeLogService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MQConsumeUtils {

    private SysRocketMqConsumeLogService sysRocketMqConsumeLogService;

    @Autowired
    public void setSysRocketMqConsumeLogService(SysRocketMqConsumeLogService sysRocketMqConsumeLogService) {
        this.sysRocketMqConsumeLogService = sysRocketMqConsumeLogService;
    }

    public void recordMessage(Map headers) {
        // A null map fails here with Hutool's IllegalArgumentException before any header is read.
        Assert.notNull(headers, "消息头信息为null");
        // Each header value must be a String or null; any other type throws ClassCastException at
        // the cast.
        String topic = (String) headers.get(RocketMqConstant.ROCKETMQ_TOPIC);
        String keys = (String) headers.get(RocketMqConstant.ROCKETMQ_KEYS);
        String messageId = (String) headers.get(RocketMqConstant.ROCKETMQ_MESSAGE_ID);
        String reconsumeTimes = (String) headers.get(RocketMqConstant.ROCKETMQ_RECONSUME_TIMES);
        SysRocketMqConsumeLogCreateParam createParam = new SysRocketMqConsumeLogCreateParam();
        createParam.setConsumerTopic(topic);
        createParam.setConsumerKey(keys);
        createParam.setMessageId(messageId);
        // The reconsume count must be numeric text: "2" gives 2, while null or "abc" throws
        // NumberFormatException.
        createParam.setReconsumeTimes(Integer.valueOf(reconsumeTimes));
        // The record id is the message keys parsed as a long, so keys must hold a single number
        // such as "1001".
        createParam.setId(Long.valueOf(keys));
        sysRocketMqConsumeLogService.createOne(createParam);
    }




}
