/*
 * Drives CanalEventHandler in a throwaway Spring context whose processor bean, named
 * dataCollectMessageProcessor, records each event it is given into a shared list. One test feeds
 * flat MQ messages (insert, a two-row update, delete and DDL) and checks the resulting insert,
 * update and delete events column by column. The other feeds a protobuf Canal Message and shows
 * that the consumer property decides whether anything is delivered. The helpers event and column
 * search the recorded list, and flat and row build messages with a fixed schema, table, execute
 * time and primary key.
 */
package com.brasanor.huieryun.datadistribute.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.alibaba.otter.canal.protocol.FlatMessage;
import com.alibaba.otter.canal.protocol.Message;
import com.brasanor.huieryun.datadistribute.event.Column;
import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DeleteEvent;
import com.brasanor.huieryun.datadistribute.event.InsertEvent;
import com.brasanor.huieryun.datadistribute.event.UpdateEvent;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * CanalEventHandler：MQ模式的扁平消息转成事件；未知的consumer按default分支不投递
 */
class CanalEventHandlerTest {

    /**
     * A thread-safe list, because the handler is given a two-thread pool and the recording
     * processor may run off the test thread.
     */
    private final List<DataDistributeEvent> received = new CopyOnWriteArrayList<>();

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withBean(CanalEventHandler.class, () -> new CanalEventHandler(Executors.newFixedThreadPool(2)))
            .withBean("dataCollectMessageProcessor", IMessageProcessor.class, () -> (IMessageProcessor<DataDistributeEvent>) event -> {
                received.add(event);
                return MessageResponse.SUCCESS;
            });

    @Test
    void flatMessagesBecomeEvents() {
        FlatMessage insert = flat(1, "INSERT", Collections.singletonList(row("id", "1", "name", "a")), null);
        FlatMessage update = flat(2, "UPDATE", Arrays.asList(row("id", "1", "name", "a2"), row("id", "2", "name", "b2")),
                Arrays.asList(row("name", "a"), row("name", "b")));
        FlatMessage delete = flat(3, "DELETE", Collections.singletonList(row("id", "2", "name", "b2")), null);
        // Four messages produce four events: one insert, two updates (one per data row, since
        // event finds update events for both id 1 and id 2) and one delete. That leaves the DDL
        // message with no event.
        FlatMessage ddl = flat(4, "ALTER", Collections.singletonList(row("id", "9")), null);
        ddl.setIsDdl(true);

        runner.withPropertyValues("huieryun.datadistribute.consumer=localCall").run(context -> assertEquals(MessageResponse.SUCCESS,
                context.getBean(CanalEventHandler.class).onFlatMessageEvent(Arrays.asList(insert, update, delete, ddl))));

        assertEquals(4, received.size());
        DbChangeDataDistributeEvent inserted = event(InsertEvent.class, "1");
        assertEquals("a", column(inserted, "name").getValue());
        assertTrue(column(inserted, "id").isPrimaryKey());
        // 7 is the es value set by flat(), carried through as the execute time; the schema name
        // comes from setDatabase("test").
        assertEquals(7L, inserted.getExecuteTime());
        assertEquals("test", inserted.getSchemaName());

        // each data row is paired with its own old values
        for (String[] idNewOld : new String[][] {{"1", "a2", "a"}, {"2", "b2", "b"}}) {
            Column name = column(event(UpdateEvent.class, idNewOld[0]), "name");
            assertTrue(name.isChanged());
            assertEquals(idNewOld[1], name.getValue());
            assertEquals(idNewOld[2], name.getOldValue());
            // A column missing from the old row, here id, is reported as unchanged with a null old
            // value.
            assertFalse(column(event(UpdateEvent.class, idNewOld[0]), "id").isChanged());
            assertNull(column(event(UpdateEvent.class, idNewOld[0]), "id").getOldValue());
        }
        assertEquals("b2", column(event(DeleteEvent.class, "2"), "name").getValue());
    }

    @Test
    void unknownConsumerDeliversNothing() {
        CanalEntry.RowChange rowChange = CanalEntry.RowChange.newBuilder().setEventType(CanalEntry.EventType.INSERT)
                .addRowDatas(CanalEntry.RowData.newBuilder().addAfterColumns(
                        CanalEntry.Column.newBuilder().setName("id").setValue("1").setMysqlType("int").setIsKey(true)))
                .build();
        // A ROWDATA entry whose store value is the serialized RowChange holding one inserted row,
        // so localCall yields exactly one event.
        Message message = new Message(1, Collections.singletonList(CanalEntry.Entry.newBuilder()
                .setEntryType(CanalEntry.EntryType.ROWDATA)
                .setHeader(CanalEntry.Header.newBuilder().setSchemaName("test").setTableName("t").setExecuteTime(7))
                .setStoreValue(rowChange.toByteString()).build()));

        runner.withPropertyValues("huieryun.datadistribute.consumer=localCall").run(context ->
                context.getBean(CanalEventHandler.class).onEvent(message));
        assertEquals(1, received.size());
        received.clear();

        // With an unknown consumer name the handler still answers SUCCESS but delivers nothing.
        runner.withPropertyValues("huieryun.datadistribute.consumer=nobody").run(context -> assertEquals(MessageResponse.SUCCESS,
                context.getBean(CanalEventHandler.class).onEvent(message)));
        assertTrue(received.isEmpty());
    }

    /**
     * Returns the first recorded event of the given type whose id column equals id. When none
     * matches, it fails the test and prints the whole recorded list.
     */
    private DbChangeDataDistributeEvent event(Class<?> type, String id) {
        for (DataDistributeEvent event : received) {
            if (type.isInstance(event) && id.equals(column((DbChangeDataDistributeEvent) event, "id").getValue())) {
                return (DbChangeDataDistributeEvent) event;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " for id " + id + " in " + received);
    }

    /**
     * Throws AssertionError when the event has no column of that name.
     */
    private static Column column(DbChangeDataDistributeEvent event, String name) {
        assertInstanceOf(DbChangeDataDistributeEvent.class, event);
        return event.getColumns().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow(AssertionError::new);
    }

    private static FlatMessage flat(long id, String type, List<Map<String, String>> data, List<Map<String, String>> old) {
        FlatMessage message = new FlatMessage(id);
        message.setDatabase("test");
        message.setTable("t");
        message.setType(type);
        message.setIsDdl(false);
        message.setEs(7L);
        message.setPkNames(new ArrayList<>(Collections.singletonList("id")));
        message.setData(data);
        message.setOld(old);
        return message;
    }

    /**
     * Arguments come in key/value pairs; LinkedHashMap keeps the columns in the order given.
     */
    private static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
