/*
 * Checks the mq consumer mode, in which the row changes read by canal are published to TOPIC and
 * received by a subscriber the test registers through the MQ service. The subscriber keeps only
 * events for this run's rows (DdTable.isMine) and puts them on a queue. For each of the seven
 * expected changes, the test then takes one event with a 20 s timeout and compares its type,
 * schema, id and name values. Because events are taken in sequence, they must arrive in the order
 * the statements ran.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import static com.brasanor.huieryun.starter.datadistribute.canal.DdTable.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.EventType;
import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 消费方式mq：canal读到的行变更事件经MQ starter的IProducer发到huieryun.datadistribute.mqtopic，由该主题的订阅者收到
 */
@SpringBootTest(properties = {"huieryun.datadistribute.provider=canal", "huieryun.datadistribute.consumer=mq",
        "huieryun.datadistribute.mqtopic=" + CanalMqConsumerTest.TOPIC,
        "huieryun.datadistribute.canal.connectUrl=127.0.0.1:11111", "huieryun.datadistribute.canal.destination=example",
        "huieryun.datadistribute.canal.connectType=simple",
        "huieryun.datadistribute.canal.tableFilterRegex=test\\.dd_.*", "huieryun.datadistribute.canal.sleep.time=100",
        "huieryun.messageregistryvo.type=rabbit", "huieryun.messageregistryvo.addressesString=127.0.0.1:5672",
        "huieryun.messageregistryvo.username=guest", "huieryun.messageregistryvo.password=guest",
        "huieryun.messageregistryvo.topicName=" + CanalMqConsumerTest.TOPIC})
class CanalMqConsumerTest {

    // Used both as the data distribution target topic and as the MQ registry topic name in the
    // properties, so the publisher and the subscriber meet on one topic.
    static final String TOPIC = "dd.datadistribute";

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
    }

    @Autowired
    ApplicationContext context;

    @Test
    void rowChangesReachTheTopicSubscriber() throws Exception {
        // the canal starter's thread pool does not keep Spring Boot's task executor (the MQ starter's async pool) out
        assertNotNull(context.getBean(ThreadPoolTaskExecutor.class));

        // The table name dd_mq matches the canal filter test\.dd_.*.
        DdTable table = new DdTable("dd_mq");
        // Written by the consumer thread and read by the test thread; because it is unbounded, add
        // never blocks the consumer.
        BlockingQueue<DbChangeDataDistributeEvent> received = new LinkedBlockingQueue<>();
        // Subscribing happens before any row is written, so none of this run's events can be
        // published before the subscriber exists. Every message, including those from other tables
        // or runs, is answered with SUCCESS.
        context.getBean(IMQService.class).createConsumer().subscribe(TOPIC, TOPIC, (IMessageProcessor<Object>) message -> {
            if (table.isMine(message)) {
                received.add((DbChangeDataDistributeEvent) message);
            }
            return MessageResponse.SUCCESS;
        });
        table.insertUpdateDelete();

        String a = String.valueOf(table.a);
        String b = String.valueOf(table.b);
        // Each entry is {type, id, new name, old name}. Inserts and deletes have no old name.
        // Updates carry the name before the rename. DELOGIC changes only dr, so the name is
        // unchanged and old equals new (a2).
        Object[][] expected = {{EventType.INSERT, a, "a", null}, {EventType.INSERT, b, "b", null},
                {EventType.UPDATE, a, "a2", "a"}, {EventType.UPDATE, b, "b2", "b"},
                {EventType.DELOGIC, a, "a2", "a2"}, {EventType.DELETE, a, "a2", null}, {EventType.DELETE, b, "b2", null}};
        for (Object[] event : expected) {
            // Waits up to 20 s for the next event and returns null on timeout, which the next
            // assertion reports with the expected type and id.
            DbChangeDataDistributeEvent next = received.poll(20, TimeUnit.SECONDS);
            assertNotNull(next, "no " + event[0] + " event for " + event[1]);
            assertEquals(event[0], next.getEventType());
            assertEquals("test", next.getSchemaName());
            // column throws an AssertionError when the event has no such column, so a missing
            // column also fails the test.
            assertEquals(event[1], column(next, "id").getValue());
            assertEquals(event[2], column(next, "name").getValue());
            assertEquals(event[3], column(next, "name").getOldValue());
        }
    }
}
