/*
 * Runs the shared MQ-mode test against a RocketMQ name server, with flat messages and the
 * localCall consumer. It reuses CanalMqModeTest.Config, so the recording processor bean is present
 * in this context.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * connectType rocketmq：canal写到RocketMQ主题ddmq_rocketmq的扁平消息（flatMessage）
 */
@SpringBootTest(classes = CanalMqModeTest.Config.class, properties = {"huieryun.datadistribute.provider=canal",
        "huieryun.datadistribute.consumer=localCall", "huieryun.datadistribute.canal.connectType=rocketmq",
        "huieryun.datadistribute.canal.connectUrl=127.0.0.1:9876", "huieryun.datadistribute.canal.destination=ddmq_rocketmq",
        "huieryun.datadistribute.canal.groupId=ddmq_rocketmq_client", "huieryun.datadistribute.canal.flatMessage=true",
        "huieryun.datadistribute.canal.sleep.time=100"})
class CanalRocketMQModeTest extends CanalMqModeTest {

    @BeforeAll
    static void createTable() throws Exception {
        // The table is named after the destination, because the canal server writes the changes of
        // test.<topic> to the topic of the same name. It is assigned before the inherited test
        // method runs.
        table = new DdTable("ddmq_rocketmq");
    }
}
