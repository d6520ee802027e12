/*
 * Runs the inherited canal tests with canal reading its messages from a Kafka topic, using the
 * configuration class of CanalMqModeTest.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * connectType kafka：canal写到Kafka主题ddmq_kafka的canal二进制消息（Message）
 */
@SpringBootTest(classes = CanalMqModeTest.Config.class, properties = {"huieryun.datadistribute.provider=canal",
        "huieryun.datadistribute.consumer=localCall", "huieryun.datadistribute.canal.connectType=kafka",
        "huieryun.datadistribute.canal.connectUrl=127.0.0.1:9092", "huieryun.datadistribute.canal.destination=ddmq_kafka",
        "huieryun.datadistribute.canal.groupId=ddmq_kafka_client", "huieryun.datadistribute.canal.sleep.time=100"})
class CanalKafkaModeTest extends CanalMqModeTest {

    // Points the inherited static table at ddmq_kafka, the same name as the destination property.
    @BeforeAll
    static void createTable() throws Exception {
        table = new DdTable("ddmq_kafka");
    }
}
