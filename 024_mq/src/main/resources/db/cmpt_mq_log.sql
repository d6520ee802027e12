-- 发送失败的消息日志（MqLogDas写入，MqLogQueryDas查询）
CREATE TABLE IF NOT EXISTS cmpt_mq_log (
    id BIGINT NOT NULL PRIMARY KEY,
    mq_topic VARCHAR(255),
    mq_queue VARCHAR(255),
    mq_routing_key VARCHAR(255),
    mq_message TEXT,
    mq_send_type INT,
    mq_send_status INT,
    fail_reason TEXT,
    class_name VARCHAR(255),
    remark VARCHAR(255),
    send_time DATETIME,
    tenant_id BIGINT,
    create_person VARCHAR(64),
    update_person VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME,
    dr INT NOT NULL DEFAULT 0
);
