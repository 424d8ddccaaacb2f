package com.dortera.yst.core.compensate.service;

import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;

/**
 * RocketMQ 消费日志服务
 */
public interface SysRocketMqConsumeLogService {

    /**
     * 记录一条消费日志
     */
    void createOne(SysRocketMqConsumeLogCreateParam param);
}
