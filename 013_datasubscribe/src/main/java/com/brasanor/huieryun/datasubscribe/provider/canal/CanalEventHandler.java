/*
 * Turns a canal message into subscription events. Each ROWDATA entry is parsed into a RowChange,
 * and each row in it becomes an InsertEvent, DeleteEvent or UpdateEvent built from canal's column
 * data. The events are either collected into a list or posted one by one to an EventBus, depending
 * on which onEvent overload is called. DDL and query changes produce no events.
 */
package com.brasanor.huieryun.datasubscribe.provider.canal;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.alibaba.otter.canal.protocol.Message;
import com.brasanor.huieryun.datasubscribe.event.Column;
import com.brasanor.huieryun.datasubscribe.event.DataSubScribeEvent;
import com.brasanor.huieryun.datasubscribe.event.DeleteEvent;
import com.brasanor.huieryun.datasubscribe.event.InsertEvent;
import com.brasanor.huieryun.datasubscribe.event.UpdateEvent;
import com.brasanor.huieryun.log.LoggerFactory;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;

/**
 * 
 * The canal Event handler.
 * 
 */
public class CanalEventHandler{

    private static final Logger logger = LoggerFactory.getLogger(CanalEventHandler.class);

    /**
     * Collecting variant: passing a null bus makes handlerRowData return a list, which is appended
     * in entry order.
     */
    public List<DataSubScribeEvent> onEvent(Message message) {
        List<DataSubScribeEvent> events = new ArrayList<>();
        for (CanalEntry.Entry entry : message.getEntries()) {
            if (entry.getEntryType() == CanalEntry.EntryType.ROWDATA) {
                // 获取以某张表为最小粒度
                List<DataSubScribeEvent> eventList = handlerRowData(entry, null);
                // handlerRowData returns null for DDL or query entries, and this check skips them.
                if (CollectionUtils.isNotEmpty(eventList)) {
                    events.addAll(eventList);
                }
            }
        }
        return events;
    }
    
    /**
     * Posting variant, used by the polling service: each event reaches subscribers as soon as it
     * is built, so a listener sees rows in message order.
     */
    public List<DataSubScribeEvent> onEvent(Message message, EventBus eventBus) {
        List<DataSubScribeEvent> events = new ArrayList<>();
        for (CanalEntry.Entry entry : message.getEntries()) {
            if (entry.getEntryType() == CanalEntry.EntryType.ROWDATA) {
                // 获取以某张表为最小粒度
                handlerRowData(entry, eventBus);
            }
        }
        return events;
    }

    private List<DataSubScribeEvent> handlerRowData(CanalEntry.Entry entry, EventBus eventBus) {
        CanalEntry.RowChange rowChage = null;
        try {
            // A parse failure is rethrown unchecked with the entry text; the polling loop catches
            // it and answers with a rollback.
            rowChage = CanalEntry.RowChange.parseFrom(entry.getStoreValue());
        } catch (Exception e) {
            throw new RuntimeException("parse event has an error , data:" + entry.toString(), e);
        }
        CanalEntry.EventType eventType = rowChage.getEventType();

        // Query events and DDL changes are dropped by returning null, so callers must treat null
        // as no events.
        if (eventType == CanalEntry.EventType.QUERY || rowChage.getIsDdl()) {
            // 不处理ddl和query
            return null;
        }
        List<DataSubScribeEvent> events = null;
        // The list exists only in collecting mode; in posting mode events stays null, and that
        // null is returned.
        if (eventBus == null) {
            events = new ArrayList<DataSubScribeEvent>(rowChage.getRowDatasList().size());
        }
        long executeTime = entry.getHeader().getExecuteTime();
        String schemaName = entry.getHeader().getSchemaName();
        String tableName = entry.getHeader().getTableName();
        // 根据rowData获取业务数据
        for (CanalEntry.RowData rowData : rowChage.getRowDatasList()) {
            DataSubScribeEvent event = null;
            // 根据不同的事件类型对数据进行处理
            if (eventType == CanalEntry.EventType.DELETE) {
                logger.info("handler canal event,type is delete,schemaName:{},tableName:{},columns:{}", schemaName, tableName, printRowData(rowData));
                event = handleDeleteData(rowData, schemaName, tableName, executeTime);
            } else if (eventType == CanalEntry.EventType.INSERT) {
                logger.info("handler canal event,type is insert,schemaName:{},tableName:{},columns:{}", schemaName, tableName, printRowData(rowData));
                event = handleInsertData(rowData, schemaName, tableName, executeTime);
            } else {
                // update
                logger.info("handler canal event,type is update,schemaName:{},tableName:{},columns:{}", schemaName, tableName, printRowData(rowData));
                // Every event type other than DELETE and INSERT reaches this branch and is built
                // as an update from both the before and the after columns.
                event = handleUpdateData(rowData, schemaName, tableName, executeTime);
            }

            if (null != event) {
                if (eventBus == null) {
                    events.add(event);
                } else {
                    eventBus.post(event);
                }
            }

        }
        return events;
    }

    /**
     * Deletes take the before image, the row's values at the moment it was removed.
     */
    private DataSubScribeEvent handleDeleteData(CanalEntry.RowData rowData, String schemaName, String tableName, long executeTime) {
        DeleteEvent deteleEvent = new DeleteEvent(schemaName, tableName, executeTime);
        for (CanalEntry.Column column : rowData.getBeforeColumnsList()) {
            deteleEvent.addColumn(createEventColumn(column));
        }
        return deteleEvent;
    }

    /**
     * Inserts take the after image, the values that were written.
     */
    private DataSubScribeEvent handleInsertData(CanalEntry.RowData rowData, String schemaName, String tableName, long executeTime) {
        InsertEvent insertEvent = new InsertEvent(schemaName, tableName, executeTime);
        for (CanalEntry.Column column : rowData.getAfterColumnsList()) {
            insertEvent.addColumn(createEventColumn(column));
        }
        return insertEvent;
    }

    /**
     * Copies the name, MySQL type and value text, and passes canal's per-column updated flag as
     * the fourth argument.
     */
    private Column createEventColumn(CanalEntry.Column column) {
        return new Column(column.getName(), column.getMysqlType(), column.getValue(), column.getUpdated());
    }

    private DataSubScribeEvent handleUpdateData(CanalEntry.RowData rowData, String schemaName, String tableName, long executeTime) {
        UpdateEvent updateEvent = new UpdateEvent(schemaName, tableName, executeTime);
        // Before and after columns are paired by index, so both lists must hold the columns in the
        // same order, and the before list must be at least as long or get(i) throws.
        for (int i = 0; i <  rowData.getAfterColumnsList().size(); i++) {
            CanalEntry.Column afterColumn = rowData.getAfterColumnsList().get(i);
            Column column = createEventColumn(afterColumn);
            CanalEntry.Column beforeColumn = rowData.getBeforeColumnsList().get(i);
            column.setOldValue(beforeColumn.getValue());
            updateEvent.addColumn(column);
            // dr由0变为1时，设置逻辑删除
            if ("dr".equals(column.getName()) && "1".equals(column.getValue()) && "0".equals(column.getOldValue())) {
                updateEvent.setDr(1);
            }
        }
        return updateEvent;
    }


    /**
     * Builds "name-value " pairs from the after columns for logging, for example "id-7 dr-0 "; the
     * null checks guard both the list and each element.
     */
    private String printRowData(CanalEntry.RowData rowData) {
        StringBuilder sb = new StringBuilder();
        List<CanalEntry.Column> columns = rowData.getAfterColumnsList();
        if (columns != null) {
            for (CanalEntry.Column column : columns) {
                if (column != null) {
                    sb.append(column.getName() + "-" + column.getValue()).append(" ");
                }
            }
        }
        return sb.toString();
    }


}
