/*
 * Turns Canal change-capture messages, in either protobuf Message form or FlatMessage form, into
 * insert, delete and update DataDistributeEvents. Each message's events are passed as one list to
 * the inherited sendDataDistributeEvents. The batch methods submit each usable message to the
 * injected ExecutorService, so conversion and sending run on pool threads. onHanderBatchResult
 * then waits on the futures in submission order and reduces them to one SUCCESS or ERROR. DDL,
 * query and non-row input is acknowledged as SUCCESS without producing events, and for updates
 * every column carries its new and old value, with a changed dr column copied onto the event as 1
 * or 2.
 */
package com.brasanor.huieryun.datadistribute.impl;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.alibaba.otter.canal.protocol.FlatMessage;
import com.alibaba.otter.canal.protocol.Message;
import com.brasanor.huieryun.datadistribute.DataEventHandler;
import com.brasanor.huieryun.datadistribute.event.Column;
import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DeleteEvent;
import com.brasanor.huieryun.datadistribute.event.InsertEvent;
import com.brasanor.huieryun.datadistribute.event.UpdateEvent;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.util.JacksonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * canal数据监听事件处理类
 */
public class CanalEventHandler extends DataEventHandler {

    private static final Logger logger = LoggerFactory.getLogger(CanalEventHandler.class);

    /**
     * Shared pool for the batch methods; messages of one batch are processed concurrently, so
     * sendDataDistributeEvents can run on several threads at once.
     */
    private final ExecutorService executorPool;

    public CanalEventHandler(ExecutorService executorPool) {
        this.executorPool = executorPool;
    }

    /**
     * Handles entries in order and skips every entry type other than ROWDATA. The first entry
     * whose handling returns ERROR ends the loop, so later entries are not sent; an empty entry
     * list yields SUCCESS.
     */
    public MessageResponse onEvent(Message message) {
        for (CanalEntry.Entry entry : message.getEntries()) {
            switch (entry.getEntryType()) {
                case ROWDATA:
                    MessageResponse response = handlerRowData(entry);
                    if (response == MessageResponse.ERROR) return response;
                    break;
            }
        }
        return MessageResponse.SUCCESS;
    }

    /**
     * Values of FlatMessage.getType() that carry row data; REPLACE is handled the same way as
     * UPDATE.
     */
    private static final List<String> ROW_EVENTS = Arrays.asList("INSERT", "DELETE", "UPDATE", "REPLACE");


	/**
	 * Builds one event per row map in getData(), keeping row order, and sends them together. A
	 * null message, a missing isDdl flag or a DDL message returns SUCCESS with nothing sent.
	 */
	public MessageResponse onEvent(FlatMessage flatMessage) {
		if (flatMessage == null || flatMessage.getIsDdl() == null || flatMessage.getIsDdl()) {
			return MessageResponse.SUCCESS;
		}

		//不是行数据直接略过
		if(!ROW_EVENTS.contains(flatMessage.getType())){
		    return MessageResponse.SUCCESS;
        }

		// One slot per row; the shared counter i fills them and, in the update branch, also
		// indexes getOld(), so row i of data pairs with row i of old.
		DataDistributeEvent[] events = new DataDistributeEvent[flatMessage.getData().size()];
		DbChangeDataDistributeEvent dataDistributeEvent = null;
		// getEs() becomes the execution time of every event built from this message.
		long executeTime = flatMessage.getEs();
		String schemaName = flatMessage.getDatabase();
		String tableName = flatMessage.getTable();
		List<Column> columns = null;
		Column column = null;
        Map<String,String> odlData = null;
		int i = 0;
		switch (flatMessage.getType()){
			default:break;
			case "INSERT":
				for(Map<String, String> data : flatMessage.getData()){
					InsertEvent event = new InsertEvent(schemaName,tableName,executeTime);
					columns = new ArrayList<>(data.size());
					for (Map.Entry<String, String> entry : data.entrySet()) {
						// Unlike handleInsertData, columns with empty values are kept here; the
						// third argument is false, and it is true only for changed columns in the
						// update branch. A column is marked as a key only if its name is in
						// getPkNames().
						column = new Column(entry.getKey(), entry.getValue(), false);
                        if(flatMessage.getPkNames() != null && !flatMessage.getPkNames().isEmpty()){
                            if(flatMessage.getPkNames().contains(entry.getKey())){
                                column.setPrimaryKey(true);
                            }
                        }
						columns.add(column);
					}

					event.setColumns(columns);
					events[i++] = event;
				}
				break;
			case "DELETE":
				for(Map<String, String> data : flatMessage.getData()){
					DeleteEvent event = new DeleteEvent(schemaName,tableName,executeTime);
					columns = new ArrayList<>(data.size());
					for (Map.Entry<String, String> entry : data.entrySet()) {
						// Each map holds the deleted row's values; key marking follows the same
						// getPkNames() rule as inserts.
						column = new Column(entry.getKey(), entry.getValue(), false);
                        if(flatMessage.getPkNames() != null && !flatMessage.getPkNames().isEmpty()){
                            if(flatMessage.getPkNames().contains(entry.getKey())){
                                column.setPrimaryKey(true);
                            }
                        }

						columns.add(column);
					}

					event.setColumns(columns);
					events[i++] = event;
				}
                break;
            case "UPDATE":
            case "REPLACE":
                for(Map<String, String> data : flatMessage.getData()){
                    UpdateEvent event = new UpdateEvent(schemaName,tableName,executeTime);
                    columns = new ArrayList<>(data.size());
                    // The code treats a key present in this old map as a changed column. For
                    // example, data {id=5, name=b} with old {name=a} gives name as changed with
                    // old value a, and id as unchanged.
                    odlData = flatMessage.getOld().get(i);
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        if(odlData.containsKey(entry.getKey())){
                            column = new Column(entry.getKey(), entry.getValue(), true);
                            if(flatMessage.getPkNames() != null && !flatMessage.getPkNames().isEmpty()){
                                if(flatMessage.getPkNames().contains(entry.getKey())){
                                    column.setPrimaryKey(true);
                                }
                            }
                            column.setOldValue(odlData.get(entry.getKey()));
                            // A changed dr column sets the event's dr to 1 or 2; any other new
                            // value leaves dr untouched.
                            if ("dr".equals(entry.getKey())) {
                                switch (column.getValue()) {
                                    case "1":
                                        event.setDr(1);
                                        break;
                                    case "2":
                                        event.setDr(2);
                                        break;
                                    default:
                                            break;
                                }
                            }
                        }else{
                            column = new Column(entry.getKey(), entry.getValue(), false);
                            // Unchanged column: the key flag is set from getPkNames() in one step,
                            // and it is false when that list is null.
                            column.setPrimaryKey(flatMessage.getPkNames() != null && flatMessage.getPkNames().contains(entry.getKey()));
                        }
                        columns.add(column);
                    }

                    event.setColumns(columns);
                    events[i] = event;
                    i++;
                }
                break;
		}

		// The guard keeps the JSON serialization of all events from running unless debug logging
		// is on.
		if (logger.isDebugEnabled()) {
			logger.debug("dispach events {}", JacksonUtil.toJson(events));
		}

		// The inherited sender's result becomes this message's result.
		return sendDataDistributeEvents(Arrays.asList(events));
	}

	/**
	 * Submits each FlatMessage whose id is at least 1 and whose data is non-empty, then blocks
	 * until onHanderBatchResult has a verdict. The logged size counts skipped messages too, and a
	 * batch where every message is skipped returns SUCCESS.
	 */
	public MessageResponse onFlatMessageEvent(List<FlatMessage> flatMessages){

		long startTime = System.currentTimeMillis();

		List<Future<MessageResponse>> resultList = new ArrayList<Future<MessageResponse>>(flatMessages.size());
		for (FlatMessage flatMessage : flatMessages) {
			if (flatMessage.getId() < 1 || CollectionUtils.isEmpty(flatMessage.getData())) {
				continue;
			}
			// The lambda can capture the loop variable because an enhanced for variable is
			// effectively final.
			Future<MessageResponse> task = executorPool.submit(() -> onEvent(flatMessage));
			resultList.add(task);
		}
		MessageResponse response = onHanderBatchResult(resultList);
		long useTime = System.currentTimeMillis() - startTime;
		logger.info("onFlatMessageEvent,messageSize={},useTime={}ms", flatMessages.size(), useTime);
		return response;

	}

    /**
     * Blocks on each future's get() in submission order and skips null entries. The first ERROR
     * result, or an exception from get(), returns ERROR at once without waiting on the remaining
     * futures, which keep running in the pool. An exception thrown inside a task, for example,
     * arrives here wrapped in an ExecutionException.
     */
    protected MessageResponse onHanderBatchResult(List<Future<MessageResponse>> resultList) {
        if (resultList.isEmpty()) {
            return MessageResponse.SUCCESS;
        }
        for (Future<MessageResponse> result : resultList) {
            if (result == null) {
                continue;
            }
            try {
                MessageResponse res = result.get();
                if (MessageResponse.ERROR.equals(res)) {
                    logger.warn("处理本批次的flatmessage 存在一条异常，为保证完整性，整批消息都需重发");
                    return MessageResponse.ERROR;
                }
            } catch (NullPointerException e) {
                return MessageResponse.SUCCESS;
            } catch (Exception e) {
                logger.error("多线程消费canal消息异常", e);
                return MessageResponse.ERROR;
            }
        }
        return MessageResponse.SUCCESS;
    }

    /**
     * Same flow as onFlatMessageEvent for protobuf messages: messages with an id below 1 or no
     * entries are skipped, and the rest run onEvent(Message) on the pool.
     */
    public MessageResponse onMessagesEvent(List<Message> messages){
        long startTime = System.currentTimeMillis();

        List<Future<MessageResponse>> resultList = new ArrayList<Future<MessageResponse>>(messages.size());

        for (Message message : messages) {
            if (message.getId() < 1 || CollectionUtils.isEmpty(message.getEntries())) {
                continue;
            }
            final Message msg = message;
            Future<MessageResponse> task = executorPool.submit(() -> onEvent(msg));
            resultList.add(task);
        }

        MessageResponse response = onHanderBatchResult(resultList);

        long useTime = System.currentTimeMillis() - startTime;
        logger.info("onMessagesEvent,messageSize={},useTime={}ms", messages.size(), useTime);

        return response;
    }

    /**
     * Decodes the entry's stored bytes into a RowChange and turns each RowData into one event;
     * QUERY and DDL changes produce nothing and return SUCCESS.
     */
    private MessageResponse handlerRowData(CanalEntry.Entry entry){
        CanalEntry.RowChange rowChage = null;
        try {
            rowChage = CanalEntry.RowChange.parseFrom(entry.getStoreValue());
        } catch (Exception e) {
            // A parse failure is thrown, not returned; under onMessagesEvent it reaches
            // onHanderBatchResult through Future.get() and yields ERROR.
            throw new RuntimeException("parse event has an error , data:" + entry.toString(), e);
        }

        CanalEntry.EventType eventType = rowChage.getEventType();

        if(eventType == CanalEntry.EventType.QUERY || rowChage.getIsDdl()){
            return MessageResponse.SUCCESS;
        }

        long executeTime = entry.getHeader().getExecuteTime();
        String schemaName = entry.getHeader().getSchemaName();
        String tableName = entry.getHeader().getTableName();
        // Each row fills exactly one slot, so the sent list has no null gaps.
        DataDistributeEvent[] events = new DataDistributeEvent[rowChage.getRowDatasList().size()];

        int i = 0;
        for (CanalEntry.RowData rowData : rowChage.getRowDatasList()) {
            switch (eventType) {
                case DELETE:
                    events[i++] = handleDeleteData(rowData, schemaName, tableName, executeTime);
                    break;
                case INSERT:
                    events[i++] = handleInsertData(rowData, schemaName, tableName, executeTime);
                    break;
                // Any event type other than DELETE and INSERT, UPDATE included, is mapped as an
                // update.
                default:
                    events[i++] = handleUpdateData(rowData, schemaName, tableName, executeTime);
                    break;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("dispach events {}", JacksonUtil.toJson(events));
        }

        MessageResponse response = sendDataDistributeEvents(Arrays.asList(events));
        return response;
    }

    /**
     * A delete carries the row's before image; columns whose value is null or empty are left out.
     */
    private DataDistributeEvent handleDeleteData(CanalEntry.RowData rowData, String schemaName, String tableName, long executeTime) {
        DeleteEvent deteleEvent = new DeleteEvent(schemaName, tableName, executeTime);
        for (CanalEntry.Column column : rowData.getBeforeColumnsList()) {
            if(StringUtils.isEmpty(column.getValue())){
                continue;
            }
            deteleEvent.addColumn(createEventColumn(column));
        }
        return deteleEvent;
    }

    /**
     * An insert carries the after image and likewise omits null or empty values.
     */
    private DataDistributeEvent handleInsertData(CanalEntry.RowData rowData, String schemaName, String tableName, long executeTime) {
        InsertEvent insertEvent = new InsertEvent(schemaName, tableName, executeTime);
        for (CanalEntry.Column column : rowData.getAfterColumnsList()) {
            if(StringUtils.isEmpty(column.getValue())){
                continue;
            }
            insertEvent.addColumn(createEventColumn(column));
        }
        return insertEvent;
    }

    /**
     * Copies name, MySQL type, value and Canal's updated flag, then sets the key flag from isKey.
     */
    private com.brasanor.huieryun.datadistribute.event.Column createEventColumn(CanalEntry.Column column) {
        com.brasanor.huieryun.datadistribute.event.Column dataColumn = new com.brasanor.huieryun.datadistribute.event.Column(column
                .getName(), column.getMysqlType(), column.getValue(),
                column.getUpdated());
        dataColumn.setPrimaryKey(column.getIsKey());
        return dataColumn;
    }

    /**
     * Pairs before and after columns by position, reading index i from both lists, so the two must
     * share column order and length. A column is dropped only when both its old and new values are
     * empty. Example: before dr=0 and after dr=1 add dr with old value 0 and set the event's dr to
     * 1.
     */
    private DataDistributeEvent handleUpdateData(CanalEntry.RowData rowData, String schemaName, String tableName, long executeTime) {
        UpdateEvent updateEvent = new UpdateEvent(schemaName, tableName, executeTime);
        for (int i = 0; i < rowData.getAfterColumnsList().size(); i++) {
            CanalEntry.Column afterColumn = rowData.getAfterColumnsList().get(i);
            CanalEntry.Column beforeColumn = rowData.getBeforeColumnsList().get(i);
            if(StringUtils.isEmpty(beforeColumn.getValue()) && StringUtils.isEmpty(afterColumn.getValue())){
                continue;
            }
            com.brasanor.huieryun.datadistribute.event.Column column = createEventColumn(afterColumn);
            column.setOldValue(beforeColumn.getValue());
            updateEvent.addColumn(column);
            // This path also keeps unchanged non-empty columns, so dr is compared against its old
            // value to react only to an actual change.
            if ("dr".equals(column.getName()) && !column.getValue().equals(column.getOldValue())) {
                switch (column.getValue()) {
                    case "1":
                        updateEvent.setDr(1);
                        break;
                    case "2":
                        updateEvent.setDr(2);
                        break;
                    default:
                            break;
                }
            }
        }
        return updateEvent;
    }

    /**
     * Spring calls this when the handler is a managed bean, filling the inherited context field.
     */
    @Autowired
    protected void setContext(ApplicationContext context) {
        this.context = context;
    }

}
