/*
 * Carries the values that the consume-log service writes as one table row. Lombok @Data supplies
 * the accessors.
 */
package com.dortera.yst.core.compensate.param;

import lombok.Data;

/**
 * RocketMQ 消费日志新增参数
 */
@Data
public class SysRocketMqConsumeLogCreateParam {

    private Long id;

    private String consumerTopic;

    private String consumerKey;

    private String messageId;

    private Integer reconsumeTimes;
}
