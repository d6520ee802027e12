/*
 * Boots the canal auto-configuration against a canal server and checks that row changes to one
 * test table reach the local processor as typed events, in order. The Config bean creates that
 * table and a processor that ignores other tables' events, rejects the first event for its own
 * table, and queues every later one into EVENTS. The test makes its changes through the table and
 * takes events off the queue with next, which checks class, event type and id before each field
 * check.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import static com.brasanor.huieryun.starter.datadistribute.canal.DdTable.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.datadistribute.event.Column;
import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DeleteEvent;
import com.brasanor.huieryun.datadistribute.event.EventType;
import com.brasanor.huieryun.datadistribute.event.InsertEvent;
import com.brasanor.huieryun.datadistribute.event.UpdateEvent;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;

/**
 * canal自动装配读取MariaDB的行变更，转成Insert/Update/Delete事件交给本地处理器dataCollectMessageProcessor；
 * 处理器返回ERROR时整批回滚后重新投递
 */
@SpringBootTest(properties = {"huieryun.datadistribute.provider=canal", "huieryun.datadistribute.consumer=localCall",
        "huieryun.datadistribute.canal.connectUrl=127.0.0.1:11111", "huieryun.datadistribute.canal.destination=example",
        "huieryun.datadistribute.canal.connectType=simple",
        "huieryun.datadistribute.canal.tableFilterRegex=test\\.dd_.*", "huieryun.datadistribute.canal.sleep.time=100"})
class CanalLocalCallTest {

    // Canal delivers events on its own thread while the test thread polls, so this is a static,
    // thread-safe queue.
    static final BlockingQueue<DbChangeDataDistributeEvent> EVENTS = new LinkedBlockingQueue<>();

    // Assigned inside the bean method while the context is built, so it is set before any test
    // method runs.
    static DdTable table;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
        @Bean
        IMessageProcessor<DataDistributeEvent> dataCollectMessageProcessor() throws Exception {
            table = new DdTable("dd_local");
            return new IMessageProcessor<DataDistributeEvent>() {
                // Belongs to this processor instance; after the single ERROR it stays true, so the
                // redelivered batch and all later events are accepted.
                boolean failed;

                @Override
                public MessageResponse process(DataDistributeEvent event) {
                    // Events from other tables that also match the filter regex are acknowledged
                    // and kept out of the queue.
                    if (!table.isMine(event)) {
                        return MessageResponse.SUCCESS;
                    }
                    if (!failed) {
                        failed = true;
                        return MessageResponse.ERROR;
                    }
                    EVENTS.add((DbChangeDataDistributeEvent) event);
                    return MessageResponse.SUCCESS;
                }
            };
        }
    }

    @Test
    void rowChangesReachTheLocalProcessor() throws Exception {
        table.insertUpdateDelete();
        // The ids of the two rows, as strings, because column values are compared as text.
        String a = String.valueOf(table.a);
        String b = String.valueOf(table.b);

        // the first insert event was answered with ERROR: the batch came again, so nothing is missing
        DbChangeDataDistributeEvent insert = next(InsertEvent.class, EventType.INSERT, a);
        assertEquals("test", insert.getSchemaName());
        assertTrue(insert.getExecuteTime() > 0);
        Column id = column(insert, "id");
        assertTrue(id.isPrimaryKey());
        assertEquals("bigint(20)", id.getMysqlType());
        assertEquals("a", column(insert, "name").getValue());
        assertFalse(column(insert, "name").isPrimaryKey());
        // Row b's insert must come after row a's, so events arrive in the order the changes were
        // made.
        assertEquals("b", column(next(InsertEvent.class, EventType.INSERT, b), "name").getValue());

        DbChangeDataDistributeEvent update = next(UpdateEvent.class, EventType.UPDATE, a);
        Column name = column(update, "name");
        assertEquals("a2", name.getValue());
        assertEquals("a", name.getOldValue());
        assertTrue(name.isChanged());
        assertFalse(column(update, "id").isChanged());
        // An unchanged column still carries an old value, here equal to the id itself.
        assertEquals(a, column(update, "id").getOldValue());
        assertEquals("b", column(next(UpdateEvent.class, EventType.UPDATE, b), "name").getOldValue());

        // dr set to 1: a logical delete
        DbChangeDataDistributeEvent delogic = next(UpdateEvent.class, EventType.DELOGIC, a);
        // The event type is DELOGIC rather than UPDATE, and getDr reports the new value.
        assertEquals(1, delogic.getDr());
        assertEquals("0", column(delogic, "dr").getOldValue());

        // Physical deletes report the rows' last values, a2 and b2, as current values.
        assertEquals("a2", column(next(DeleteEvent.class, EventType.DELETE, a), "name").getValue());
        assertEquals("b2", column(next(DeleteEvent.class, EventType.DELETE, b), "name").getValue());
    }

    private static DbChangeDataDistributeEvent next(Class<?> type, EventType eventType, String id) throws InterruptedException {
        // Waits up to 20 seconds for each event, which covers canal's polling and the redelivery
        // after the rejected batch; a null means nothing arrived in time.
        DbChangeDataDistributeEvent event = EVENTS.poll(20, TimeUnit.SECONDS);
        assertNotNull(event, "no " + eventType + " event for " + id);
        assertInstanceOf(type, event);
        assertEquals(eventType, event.getEventType());
        assertEquals(id, column(event, "id").getValue());
        return event;
    }
}
