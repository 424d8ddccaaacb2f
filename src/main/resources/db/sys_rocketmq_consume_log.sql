create table if not exists sys_rocketmq_consume_log (
    id bigint not null primary key,
    consumer_topic varchar(255),
    consumer_key varchar(255),
    message_id varchar(255),
    reconsume_times int,
    create_time timestamp
);
