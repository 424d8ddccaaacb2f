/*
 * Writes one RocketMQ consume-log row per call. It passes the parameter object's five fields, plus
 * the current local time, to a single JDBC insert.
 */
package com.dortera.yst.core.compensate.service.impl;

import com.dortera.yst.core.compensate.param.SysRocketMqConsumeLogCreateParam;
import com.dortera.yst.core.compensate.service.SysRocketMqConsumeLogService;

import java.time.LocalDateTime;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 消费日志写入 sys_rocketmq_consume_log 表（db/sys_rocketmq_consume_log.sql）
 */
@Service
public class SysRocketMqConsumeLogServiceImpl implements SysRocketMqConsumeLogService {

    /**
     * The six placeholders bind in this column order, and create_time is never taken from the
     * caller.
     */
    private static final String INSERT_SQL = "insert into sys_rocketmq_consume_log "
            + "(id, consumer_topic, consumer_key, message_id, reconsume_times, create_time) values (?, ?, ?, ?, ?, ?)";

    private final JdbcTemplate jdbcTemplate;

    public SysRocketMqConsumeLogServiceImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void createOne(SysRocketMqConsumeLogCreateParam param) {
        // Fields left null in the parameter are bound as SQL NULL. create_time is stamped from the
        // JVM's local clock at the moment of the insert.
        jdbcTemplate.update(INSERT_SQL, param.getId(), param.getConsumerTopic(), param.getConsumerKey(),
                param.getMessageId(), param.getReconsumeTimes(), LocalDateTime.now());
    }
}
