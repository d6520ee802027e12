/*
 * Shared test body for canal's MQ connection modes. Subclasses supply the connection properties
 * and assign the table in a @BeforeAll. The Config bean is the local processor, which records each
 * event for this run's rows in EVENTS, keyed by type and id. The test writes the rows, waits up to
 * 30 s for seven keys, and then checks each event's class and columns. Events are looked up by key
 * rather than taken in sequence, so arrival order is not checked, which fits the parallel batch
 * processing.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import static com.brasanor.huieryun.starter.datadistribute.canal.DdTable.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DeleteEvent;
import com.brasanor.huieryun.datadistribute.event.EventType;
import com.brasanor.huieryun.datadistribute.event.InsertEvent;
import com.brasanor.huieryun.datadistribute.event.UpdateEvent;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * canal的MQ模式：canal服务（.ci/canal/CanalMQServer）把表test.&lt;topic&gt;的行变更写到同名主题，客户端从主题读出，
 * 转成Insert/Update/Delete事件交给本地处理器dataCollectMessageProcessor。消息按批并行处理，事件按类型和id收集
 */
abstract class CanalMqModeTest {

    /** 类型+id → 事件 */
    static final Map<String, DbChangeDataDistributeEvent> EVENTS = new ConcurrentHashMap<>();

    static DdTable table;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
        /**
         * Declared under the name dataCollectMessageProcessor, the local processor that receives
         * the converted events.
         */
        @Bean
        IMessageProcessor<DataDistributeEvent> dataCollectMessageProcessor() {
            return event -> {
                if (table.isMine(event)) {
                    DbChangeDataDistributeEvent change = (DbChangeDataDistributeEvent) event;
                    // The key is the type, a space and the id value, for example "DELOGIC 50".
                    // This is the same format that event() looks up. A repeated delivery of the
                    // same change overwrites its entry instead of adding one.
                    EVENTS.put(change.getEventType() + " " + column(change, "id").getValue(), change);
                }
                return MessageResponse.SUCCESS;
            };
        }
    }

    @Test
    void rowChangesReachTheLocalProcessor() throws Exception {
        table.insertUpdateDelete();
        String a = String.valueOf(table.a);
        String b = String.valueOf(table.b);
        long end = System.currentTimeMillis() + 30000;
        // Seven is two inserts, two updates, one DELOGIC and two deletes. The loop stops as soon
        // as all seven are present or after 30 s.
        while (EVENTS.size() < 7 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }

        // The insert must arrive as an InsertEvent with the schema, a positive execute time, and
        // id flagged as the primary key.
        DbChangeDataDistributeEvent insert = event(InsertEvent.class, EventType.INSERT, a);
        assertEquals("test", insert.getSchemaName());
        assertTrue(insert.getExecuteTime() > 0);
        assertTrue(column(insert, "id").isPrimaryKey());
        assertEquals("a", column(insert, "name").getValue());
        assertEquals("b", column(event(InsertEvent.class, EventType.INSERT, b), "name").getValue());

        // The update must carry both the new and the old name, with name marked as changed.
        DbChangeDataDistributeEvent update = event(UpdateEvent.class, EventType.UPDATE, a);
        assertEquals("a2", column(update, "name").getValue());
        assertEquals("a", column(update, "name").getOldValue());
        assertTrue(column(update, "name").isChanged());
        assertTrue(column(update, "id").isPrimaryKey());
        assertEquals("b", column(event(UpdateEvent.class, EventType.UPDATE, b), "name").getOldValue());

        // A logical delete arrives as an UpdateEvent class but with type DELOGIC. getDr gives the
        // new value 1, while the dr column's old value is the string "0".
        DbChangeDataDistributeEvent delogic = event(UpdateEvent.class, EventType.DELOGIC, a);
        assertEquals(1, delogic.getDr());
        assertEquals("0", column(delogic, "dr").getOldValue());

        assertEquals("a2", column(event(DeleteEvent.class, EventType.DELETE, a), "name").getValue());
        assertEquals("b2", column(event(DeleteEvent.class, EventType.DELETE, b), "name").getValue());
        // Exactly seven keys, so no extra type or id was recorded; the message lists the keys that
        // were seen.
        assertEquals(7, EVENTS.size(), EVENTS.keySet().toString());
    }

    /**
     * Fetches the event for a type and id, fails with the keys seen when it is absent, and checks
     * that it arrived as the expected event class.
     */
    private static DbChangeDataDistributeEvent event(Class<?> type, EventType eventType, String id) {
        DbChangeDataDistributeEvent event = EVENTS.get(eventType + " " + id);
        assertNotNull(event, "no " + eventType + " event for " + id + " in " + EVENTS.keySet());
        assertInstanceOf(type, event);
        return event;
    }
}
