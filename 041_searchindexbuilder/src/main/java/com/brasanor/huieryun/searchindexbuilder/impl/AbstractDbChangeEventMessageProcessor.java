/*
 * Turns database change events into search index updates. processDbChangeEvent resolves the
 * event's table to a TableToIndexMappingDto, reduces its columns to a property-name-to-value map,
 * and passes the map to the add, update or delete method of an IIndexBuilderService bean found by
 * name in the Spring ApplicationContext. Events that match no mapping, are not set for incremental
 * update, or leave nothing to index return SUCCESS without any index call. A Throwable from an
 * index call becomes ERROR.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.datadistribute.event.Column;
import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.EventType;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.opensearch.utils.CustomStringUtils;
import com.brasanor.huieryun.searchindexbuilder.api.IDbChangeEventMessageProcessor;
import com.brasanor.huieryun.searchindexbuilder.api.IIndexBuilderService;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;
import com.brasanor.util.JacksonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public abstract class AbstractDbChangeEventMessageProcessor implements IDbChangeEventMessageProcessor {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Candidate mappings scanned by getTableToIndexMapping; a null or empty array makes every
     * lookup miss.
     */
    protected TableToIndexMappingDto[] mappings;
    /**
     * Used on every event to look up the index builder bean by name, not cached.
     */
    private ApplicationContext context;

    /**
     * Matches an underscore plus digits at the very end of a table name, e.g. the "_12" in
     * "order_12".
     */
    private static final String PATTERN_SPLIT_TABLE_RULE = "_\\d+$";

    public AbstractDbChangeEventMessageProcessor(ApplicationContext context, TableToIndexMappingDto[] mappings){
        this.context = context;
        this.mappings = mappings;
    }

    @Override
    public MessageResponse processDbChangeEvent(DataDistributeEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug("process data distribute event !event={}", JacksonUtil.toJson(event));
        }

        // The cast assumes every event given to this processor is a DbChangeDataDistributeEvent;
        // any other type throws ClassCastException here, outside the try blocks below.
        DbChangeDataDistributeEvent dbChangeEvent = (DbChangeDataDistributeEvent)event;
        if (dbChangeEvent.getTableName() == null) {
            logger.warn("process data distribute event failure!event={}", event);
            return MessageResponse.SUCCESS;
        }

        String tableName = dbChangeEvent.getTableName();

        // 表与索引匹配
        if (tableName == null) {
            return MessageResponse.SUCCESS;
        }

        TableToIndexMappingDto mapping = getTableToIndexMapping(tableName);

        if (mapping == null) {
            return MessageResponse.SUCCESS;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("mapping={}", mapping);
        }

        // Mappings not flagged for incremental update are skipped, so their index is left
        // unchanged by change events.
        if (!mapping.isIncrementUpdate()) {
            return MessageResponse.SUCCESS;
        }

        // 数据转多个字段-值map
        Map<String, String> columns = columnsToMap(mapping, dbChangeEvent);

        // A null map means an UPDATE touched no mapped column; an empty map means no mapped column
        // had a non-blank value.
        if (columns == null || columns.isEmpty()) {
            if (logger.isDebugEnabled()) {
                logger.debug("\u6570\u636e\u65e0\u53d8\u66f4");
            }

            return MessageResponse.SUCCESS;
        }

        // DELOGIC goes through the same delete path as DELETE. Event types without a case fall
        // through to SUCCESS.
        switch (event.getEventType()) {
            case INSERT:
                try {
                    return processInsert(mapping, columns);
                } catch (Throwable e) {
                    logger.error("process insert event failure!", e);
                    return MessageResponse.ERROR;
                }
            case DELOGIC:
            case DELETE:
                try {
                    return processDelete(mapping, columns);
                } catch (Throwable e) {
                    logger.error("process delete event failure!", e);
                    return MessageResponse.ERROR;
                }
            case UPDATE:
                try {
                    return processUpdate(mapping, columns);
                } catch (Throwable e) {
                    logger.error("process update event failure!", e);
                    return MessageResponse.ERROR;
                }
            default:
                break;
        }

        return MessageResponse.SUCCESS;
    }

    protected MessageResponse processInsert(TableToIndexMappingDto mapping, Map<String, String> columns) {
        // A mapping whose service bean name is not registered is skipped silently with SUCCESS.
        if (!context.containsBean(mapping.getEntityIndicesServiceName())) {
            return MessageResponse.SUCCESS;
        }

        IIndexBuilderService service = context.getBean(mapping.getEntityIndicesServiceName(), IIndexBuilderService.class);
        if (service == null) {
            logger.error("\u6dfb\u52a0\u7d22\u5f15\u5931\u8d25\uff0c\u5b9e\u4f53\u540d={} \u627e\u4e0d\u5230\u5bf9\u5e94\u6784\u5efa\u670d\u52a1\u7c7b\uff01", mapping.getEntityName());

            return MessageResponse.SUCCESS;
        }

        // The mapping is set only while the service has none, so if two mappings share one service
        // bean, the first mapping it handled stays in place.
        if (service.getMapping() == null) {
            service.setMapping(mapping);
        }
        return service.addIndex(columns);
    }

    /**
     * Same bean lookup and mapping setup as processInsert, ending in updateIndex.
     */
    protected MessageResponse processUpdate(TableToIndexMappingDto mapping, Map<String, String> columns) {
        if (!context.containsBean(mapping.getEntityIndicesServiceName())) {
            return MessageResponse.SUCCESS;
        }

        IIndexBuilderService service = context.getBean(mapping.getEntityIndicesServiceName(), IIndexBuilderService.class);
        if (service == null) {
            logger.error("\u66f4\u65b0\u7d22\u5f15\u5931\u8d25\uff0c\u5b9e\u4f53\u540d={} \u627e\u4e0d\u5230\u5bf9\u5e94\u6784\u5efa\u670d\u52a1\u7c7b\uff01", mapping.getEntityName());

            return MessageResponse.SUCCESS;
        }

        if (service.getMapping() == null) {
            service.setMapping(mapping);
        }
        return service.updateIndex(columns);
    }

    /**
     * Same bean lookup and mapping setup as processInsert, ending in deleteIndex.
     */
    protected MessageResponse processDelete(TableToIndexMappingDto mapping, Map<String, String> columns) {
        if (!context.containsBean(mapping.getEntityIndicesServiceName())) {
            return MessageResponse.SUCCESS;
        }

        IIndexBuilderService service = context.getBean(mapping.getEntityIndicesServiceName(), IIndexBuilderService.class);
        if (service == null) {
            logger.error("\u5220\u9664\u7d22\u5f15\u5931\u8d25\uff0c\u5b9e\u4f53\u540d={} \u627e\u4e0d\u5230\u5bf9\u5e94\u6784\u5efa\u670d\u52a1\u7c7b\uff01", mapping.getEntityName());

            return MessageResponse.SUCCESS;
        }

        if (service.getMapping() == null) {
            service.setMapping(mapping);
        }
        return service.deleteIndex(columns);
    }

    /**
     * 将数据转换成key-value，更新事件无字段变化时返回null
     */
    private Map<String, String> columnsToMap(TableToIndexMappingDto mapping, DbChangeDataDistributeEvent event) {
        List<String> fieldNames = mapping.getEntityFieldNames();

        // Column names are turned into property names before the check against the mapping's
        // entity field names, and columns not in that list are dropped.
        Map<String, String> columns = new HashMap<String, String>(fieldNames.size());
        String propertyName = null;
        boolean changed = false;
        for (Column column : event.getColumns()) {
            propertyName = CustomStringUtils.toClassPropertyName(column.getName());
            if (!fieldNames.contains(propertyName)) {
                continue;
            }

            // Once any mapped column is changed, the flag stays true. A changed column with a
            // blank value still counts as a change even though its value is not put in the map.
            if (column.isChanged()) {
                changed = column.isChanged();
            }
            if (StringUtils.isBlank(column.getValue())) {
                continue;
            }
            columns.put(propertyName, column.getValue());
        }

        // Only UPDATE events can give null. For example, an UPDATE whose single changed column is
        // not a mapped field leaves changed false, so no index update runs; INSERT and DELETE
        // always return the map.
        if(event.getEventType().equals(EventType.UPDATE) && !changed){
        	return null;
        }
        return columns;
    }

    /**
     * Static cache keyed by the raw table name, so hits are shared by every instance and subclass.
     * Misses are not cached, and names that differ only in case get separate entries.
     */
    private static ConcurrentHashMap<String, TableToIndexMappingDto> mappingMaps = new ConcurrentHashMap<>();

    protected TableToIndexMappingDto getTableToIndexMapping(String tableName) {
        if(mappingMaps.containsKey(tableName)){
            return mappingMaps.get(tableName);
        }
        if (mappings == null) {
            return null;
        }

        if (mappings.length == 0) {
            return null;
        }

        // First pass matches the full table name, ignoring case.
        for (TableToIndexMappingDto mapping : mappings) {
            if (mapping.getTableName().equalsIgnoreCase(tableName)) {
                mappingMaps.put(tableName, mapping);
                return mapping;
            }
        }

        // 分表名去掉数字后缀再匹配
        Pattern r = Pattern.compile(PATTERN_SPLIT_TABLE_RULE);
        Matcher m = r.matcher(tableName);
        if (m.find()) {
            // Only the last numeric suffix is removed: "order_12" becomes "order", and
            // "order_2023_7" becomes "order_2023".
            String tableNewName = tableName.substring(0, m.start());

            for (TableToIndexMappingDto mapping : mappings) {
                if (mapping.getTableName().equalsIgnoreCase(tableNewName)) {
                    mappingMaps.put(tableName, mapping);
                    return mapping;
                }
            }
        }

        // Last pass treats each mapping's table name as a regular expression that must match the
        // whole name, e.g. "order_.*" matches "order_abc". The pattern is compiled again on every
        // uncached lookup.
        for (TableToIndexMappingDto mapping : mappings) {
            Pattern pattern = Pattern.compile(mapping.getTableName());
            Matcher matcher = pattern.matcher(tableName);
            if (matcher.matches()) {

                if (logger.isDebugEnabled()) {
                    logger.debug("{} {} \u6309\u6b63\u5219\u5339\u914d\uff0c\u627e\u5230mapping", tableName, mapping.getTableName());
                }
                mappingMaps.put(tableName, mapping);
                return mapping;
            }
        }

        // Returns null after all three passes fail, and the caller then treats the event as having
        // nothing to index.
        return null;
    }

}
