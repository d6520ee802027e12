/*
 * Builds extended metadata for one entity table from a mybatis-plus TableInfo. The first
 * construction that finds persisted BaseEo fields in its entity fills a static base-column list
 * shared by every instance. The constructor then walks each field of the entity. It drops fields
 * lacking @Column or @Version when asked to, forces the @Column name onto the TableFieldInfo,
 * flags columns named by the entity's @ShardingColumn annotations, and notes the @LogicColumn
 * field. Last, it writes the reduced field list back into the TableInfo. getColumnInfo looks a
 * name up in the instance's own columns first and then in the shared base columns.
 */
package com.baomidou.mybatisplus.core.metadata;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReflectUtil;

import com.baomidou.mybatisplus.annotation.Version;
import com.brasanor.annotation.LogicColumn;
import com.brasanor.annotation.ShardingColumn;
import com.brasanor.eo.BaseEo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Id;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class CustomTableInfo implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(CustomTableInfo.class);
    private static final long serialVersionUID = 7988187026023138738L;

    private final TableInfo tableInfo;
    private List<CustomColumnInfo> columns;
    private static List<CustomColumnInfo> baseColumns;

    // 分表的字段
    private List<ShardingColumn> shardingColumns;

    /**
     * 临时变量用存放在BaseEo中的用于分表的字段
     */
    private String shardingColumnName;

    /**
     * 临时变量用存放在BaseEo中的用于用于逻辑删除的字段
     */
    private String logicColumnName;

    /**
     * 用于处理乐观锁定提示字段
     */
    private String version;

    /**
     * Description: 字段+别名查询
     */
    private static final String SQL_SELECT_TMP = "%s AS %s";

    /**
     * Description: 根据原始表信息构建扩展的表信息
     *
     * @param tableInfo 提供的原始的表信息
     * @param ignoreWithoutColumnAnnotationField 是否忽略获取没有
     *                                           {@link javax.persistence.Column}
     *                                           注解的字段
     */
    public CustomTableInfo(TableInfo tableInfo, boolean ignoreWithoutColumnAnnotationField) {
        this.tableInfo = tableInfo;
        final List<TableFieldInfo> tableFieldInfos = tableInfo.getFieldList();

        // The fill is not synchronized, so concurrent first constructions can each rebuild this
        // list.
        if (CollectionUtil.isEmpty(baseColumns)) {

            /*
             * 提取基类上的持久化字段
             */
            final List<Field> declaredFields = Stream.of(BaseEo.class.getDeclaredFields())
                    .filter(field -> field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(Id.class))
                    .collect(Collectors.toList());

            //保存BaseEo类对应的列信息
            baseColumns = new ArrayList<>(declaredFields.size());

            //判断被传入的实体显示属性上是否有BaseEo对应的列注解上
            tableFieldInfos.forEach(tableFieldInfo -> {
                // Field equality covers the declaring class, so only fields actually inherited
                // from BaseEo match, not same-named fields redeclared on the entity.
                if (declaredFields.contains(tableFieldInfo.getField())) {

                    final CustomColumnInfo baseColumn = new CustomColumnInfo(tableFieldInfo);
                    baseColumns.add(baseColumn);
                }
            });

            // 补充基类上的id字段
            if(CollectionUtil.isNotEmpty(baseColumns)){
                // The key is kept out of TableInfo's field list, so BaseEo's id field is added
                // separately, matched by reference against the interned literal "id".
                final String intern = "id".intern();
                for (Field field : declaredFields) {
                    if(field.getName()==intern){
                        // Built with the key constructor, so both the column and the property read
                        // as id.
                        baseColumns.add(new CustomColumnInfo("id", "id", field));
                        break;
                    }
                }
            }
        }

        final int initialCapacity = tableFieldInfos.size();
        columns = new ArrayList<>(initialCapacity);

        // 读取实体类上的@ShardingColumn注解
        final Class<?> type = tableInfo.getEntityType();
        final ShardingColumn[] shardingColumnAnnotations = type.getAnnotationsByType(ShardingColumn.class);

        // Empty when the entity class has no @ShardingColumn annotation, in which case no column
        // is flagged.
        shardingColumns = Arrays.asList(shardingColumnAnnotations);

        final List<String> shardingColumnNames = shardingColumns.parallelStream()
                .map(ShardingColumn::name).collect(Collectors.toList());

        final List<TableFieldInfo> exclusionFieldList;
        if (ignoreWithoutColumnAnnotationField) {
            exclusionFieldList = new ArrayList<>();
        } else {
            exclusionFieldList = new ArrayList<>(0);
        }

        final AtomicBoolean lock = new AtomicBoolean(false);

        tableFieldInfos.forEach(tableFieldInfo -> {
            final Field tableFieldInfoField = tableFieldInfo.getField();

            // With the flag set, a field carrying only @TableField is excluded; fields with
            // @Column or @Version are kept.
            if (ignoreWithoutColumnAnnotationField
                    && (!tableFieldInfoField.isAnnotationPresent(Column.class)
                    && !tableFieldInfoField.isAnnotationPresent(Version.class))) {

                //没有@Column和@Version注解的字段排除掉
                exclusionFieldList.add(tableFieldInfo);
            } else {

                // 检查是否需要设置列名
                if (tableFieldInfoField.isAnnotationPresent(Column.class)) {
                    final Column column = tableFieldInfoField.getAnnotation(Column.class);
                    String columnName;
                    // A rename happens only when the @Column name has text and differs ignoring
                    // case, e.g. column user_name with @Column(name = "uname") becomes uname.
                    if (StringUtils.hasText((columnName = column.name()))
                            && !columnName.equalsIgnoreCase(tableFieldInfo.getColumn())) {

                        log.warn("实际列名和字段名不一致,类名：{}字段名：{},表名：{},列名：{}", type.getName(), tableFieldInfo.getColumn(), tableInfo.getTableName(),
                                columnName);
                        // 强制设置@Column() name
                        try {
                            // @Column 提供了列名就设置
                            Field field = ReflectUtil.getField(TableFieldInfo.class, "column");
                            field.setAccessible(true);
                            field.set(tableFieldInfo, columnName);

                            // 设置sqlSelect值 否则查询数据列名还是原来的字段
                            field = ReflectUtil.getField(TableFieldInfo.class, "sqlSelect");
                            field.setAccessible(true);

                            // The select fragment becomes "uname AS userName" in the example
                            // above, keeping the result mapped to the Java property.
                            field.set(tableFieldInfo, String.format(SQL_SELECT_TMP, columnName, tableFieldInfo.getProperty()));
                        } catch (SecurityException | IllegalAccessException e) {
                            log.warn("强制设置列名失败！", e);
                        }
                        log.warn("设置后实际列名和字段名一致了,类名：{}字段名：{},表名：{},列名：{}", type.getName(), tableFieldInfo.getColumn(), tableInfo.getTableName(),
                                columnName);
                    }
                }
                final CustomColumnInfo column = new CustomColumnInfo(tableFieldInfo);

                columns.add(column);

                /*
                 * 1.可能是BaseEo上的字段作为 shardingColumns的索引
                 * 2.可能是PO上的字段作为 shardingColumns的索引
                 * 上面两者设置了索引都要设置shardColumn
                 */
                if (shardingColumnNames!=null&&shardingColumnNames.contains(column.getColumn()) || shardingColumnNames.contains(column.getProperty())) {
                    column.setShardColumn(true);
                    if (shardingColumnName == null) {
                        shardingColumnName = tableFieldInfo.getProperty();
                    }
                }

                // 标注@LogicColumn的字段作为逻辑删除字段
                if(tableFieldInfoField.isAnnotationPresent(LogicColumn.class)){
                    // The Java field name is stored, not the column name, and a later annotated
                    // field overwrites an earlier one.
                    logicColumnName = tableFieldInfoField.getName();
                }
            }

        });

        /*
            去除排除列
         */
        if (ObjectUtil.isNotEmpty(exclusionFieldList)) {
            final List<TableFieldInfo> fieldList = new ArrayList<>(initialCapacity);
            fieldList.addAll(tableFieldInfos);
            // removeAll drops the excluded TableFieldInfo objects by equality from a copy, leaving
            // the source list as it was.
            fieldList.removeAll(exclusionFieldList);
            // 重新设置成去除后的
            tableInfo.setFieldList(fieldList);
        }
    }

    /**
     * Description: 获取字段信息<br>
     */
    public CustomColumnInfo getColumnInfo(String property) {

        if (columns==null&&baseColumns==null) {
            return null;
        }

        if (columns!=null) {
            for (CustomColumnInfo column : columns) {
                // Matching is case-sensitive and accepts either the column or the property name,
                // so "user_name" and "userName" both find the same column.
                if (column.getColumn().equals(property) || column.getProperty().equals(property)) {
                    return column;
                }
            }
        }


        if (baseColumns!=null) {
            for (CustomColumnInfo column : baseColumns) {
                // Base columns are searched last, so an entity column with the same name wins over
                // the shared BaseEo entry.
                if (column.getColumn().equals(property) || column.getProperty().equals(property)) {
                    return column;
                }
            }
        }
        return null;
    }

    /**
     * Description: 动态设置分库分表键；使用场景：分库分表键可能不一样<br>
     */
    public void addShardingColumns(ShardingColumn[] shardColumns) {
        if (shardColumns == null || shardColumns.length == 0) {
            return;
        } else {
            // A non-empty array replaces the whole list; shard flags and shardingColumnName set in
            // the constructor are not recomputed.
            shardingColumns = Arrays.asList(shardColumns);
        }
    }

    public String getIdColumn() {
        return tableInfo.getKeyColumn();
    }

    public String getIdProperty() {
        return tableInfo.getKeyProperty();
    }

    public Class<?> getKeyType() {
        return tableInfo.getKeyType();
    }

    public String getTableName() {
        return tableInfo.getTableName();
    }

    public Class<?> getEntityType() {
        return tableInfo.getEntityType();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<CustomColumnInfo> getColumns() {
        // Returns the live list, so callers' changes affect this table's metadata.
        return columns;
    }

    public static List<CustomColumnInfo> getBaseColumns() {
        return baseColumns;
    }

    public List<ShardingColumn> getShardingColumns() {
        return shardingColumns;
    }

    public String getShardingColumnName() {
        return shardingColumnName;
    }

    public void setShardingColumnName(String shardingColumnName) {
        this.shardingColumnName = shardingColumnName;
    }

    public String getLogicColumnName() {
        return logicColumnName;
    }

    public void setLogicColumnName(String logicColumnName) {
        this.logicColumnName = logicColumnName;
    }
}
