/*
 * Checks that an entity carries its sharding key before it is written, and on updates turns that
 * key and the id into SQL filter conditions. validateShardingColunm reads the column name from
 * @ShardingColumn, converts it to a property name and reads that field by reflection. For updates,
 * addIdFilter then appends an id equality filter unless one already exists.
 */
package com.brasanor.huieryun.util;

import com.brasanor.annotation.ShardingColumn;
import com.brasanor.eo.BaseEo;
import com.brasanor.eo.SqlFilter;
import com.brasanor.huieryun.ds.CamelToUnderline;
import com.brasanor.util.ReflectUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * das扩展的工具
 */
public class DasUtil {

    private static Logger logger = LoggerFactory.getLogger(DasUtil.class);

    /**
     * 校验分库键
     *
     * @param record   记录
     * @param isCreate 是否为新增
     */
    public static void validateShardingColunm(BaseEo record, boolean isCreate) {
        // A null record, or a class without @ShardingColumn, passes without any check.
        if (null == record) return;
        Class tClass = record.getClass();
        Annotation annotation = tClass.getAnnotation(com.brasanor.annotation.ShardingColumn.class);
        if (null != annotation) {
            ShardingColumn shardingColumn = (ShardingColumn) annotation;
            String name = shardingColumn.name();
            // The annotation holds the underscore column name; for example, tenant_id is read from
            // the property tenantId.
            String propertyName = CamelToUnderline.underlineToCamel(name);
            Object objectValue = null;

            try {
                Field field = ReflectUtil.getField(tClass, propertyName);
                field.setAccessible(true);
                objectValue = field.get(record);
                // 修改EO分库键设为null,防止被修改掉
                if (!isCreate) {
                    field.set(record, null);
                }
            } catch (Exception e) {
                // Any reflection failure, including a missing field, is logged and rethrown as a
                // RuntimeException naming the property.
                logger.error("设置拆分键值失败", e);
                throw new RuntimeException("无法找到拆分键属性:" + propertyName);
            }
            // objectValue was read before the field was cleared, so an update still validates and
            // filters on the original value. Null values and blank strings are rejected.
            if (null == objectValue || (objectValue instanceof String && StringUtils.isBlank((String) objectValue))) {
                throw new RuntimeException("实体对应拆分键属性 " + propertyName + " 的属性值为空! ");
            }
            // For updates the key moves from the written values into the WHERE filters. For
            // example, tenantId 7 and id 5 give the filters tenantId eq 7 and id eq 5.
            if (!isCreate) {
                List<SqlFilter> filters = record.getSqlFilters();
                if (CollectionUtils.isEmpty(filters)) {
                    filters = Lists.newArrayList();
                }

                SqlFilter filter = new SqlFilter(propertyName, SqlFilter.Operator.eq, objectValue);
                filters.add(filter);

                // id 为非空自动添加ID更新条件
                addIdFilter(record, filters);

                record.setSqlFilters(filters);
            }
        }
    }

    /**
     * id 为非空自动添加ID更新条件
     */
    private static void addIdFilter(BaseEo record, List<SqlFilter> filters) {
        // Adds nothing when the list is empty or the id is null. The map only tests whether any
        // filter already uses the id property, so an existing id filter is not duplicated.
        if (CollectionUtils.isNotEmpty(filters)) {
            if (null != record && null != record.getId()) {
                Map<String, SqlFilter> filterMap = Maps.newHashMap();
                for (SqlFilter filter : filters) {
                    filterMap.put(filter.getProperty(), filter);
                }

                if (!filterMap.containsKey("id")) {
                    SqlFilter idFilter = new SqlFilter("id", SqlFilter.Operator.eq, record.getId());
                    filters.add(idFilter);
                }
            }
        }
    }
}
