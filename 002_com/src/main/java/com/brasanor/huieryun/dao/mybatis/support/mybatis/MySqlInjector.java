/*
 * Extends the default MyBatis-Plus injector in two ways: before the usual injection for a mapper
 * it registers the EO table metadata through CustomTableInfoHelper, and it adds five mapped
 * statements to the default method list. Each added statement is built the same way: fill a
 * SqlMethod template with the table name, a set block and a where clause, turn the text into a
 * SqlSource with the language driver, and register it under a fixed id that mapper methods match
 * by name. UpdateAll, LogicDelete and PhysicallyDelete take their where clause from the wrapper;
 * the two by-id statements match on the key column.
 */
package com.brasanor.huieryun.dao.mybatis.support.mybatis;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.metadata.CustomTableInfoHelper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.toolkit.sql.SqlScriptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

/**
 * SQL注入器：在mybatis-plus默认方法之外，注入BaseMapper/BaseMpMapper声明的
 * updateAll、logicDelete、physicallyDeleteById、physicallyDelete 及批量更新用的 batchUpdateById；
 * 注入前登记EO的表信息(表名取@Table)。
 */
public class MySqlInjector extends DefaultSqlInjector {

    @Override
    public void inspectInject(MapperBuilderAssistant builderAssistant, Class<?> mapperClass) {
        // Mappers whose model class cannot be extracted skip the EO registration but still get the
        // default injection below.
        Class<?> modelClass = extractModelClass(mapperClass);
        if (modelClass != null) {
            // Runs before super.inspectInject, so the EO metadata and its @Table name are in place
            // before any statement for this mapper is built.
            CustomTableInfoHelper.initTableInfo(builderAssistant, modelClass);
        }
        super.inspectInject(builderAssistant, mapperClass);
    }

    @Override
    public List<AbstractMethod> getMethodList(Class<?> mapperClass) {
        // Copies the default list into a new ArrayList so the additions never modify the list the
        // superclass returned.
        List<AbstractMethod> methods = new ArrayList<>(super.getMethodList(mapperClass));
        methods.add(new UpdateAll());
        methods.add(new LogicDelete());
        methods.add(new PhysicallyDeleteById());
        methods.add(new PhysicallyDelete());
        methods.add(new BatchUpdateById());
        return methods;
    }

    /**
     * 按条件更新所有字段(值为null的也更新)，只在新增时填充的字段(创建人/时间、dr)除外；再追加条件中的set
     */
    static class UpdateAll extends AbstractMethod {
        @Override
        public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
            // Fields filled only on insert are dropped; getSqlSet with true omits the null-check
            // wrapper, giving an unconditional column=#{et.property} assignment, which is why null
            // values are written too.
            String set = tableInfo.getFieldList().stream().filter(i -> i.getFieldFill() != FieldFill.INSERT)
                    .map(i -> i.getSqlSet(true, ENTITY_DOT)).collect(Collectors.joining(NEWLINE));
            // The UPDATE template receives the table name, a set block made of the entity fields
            // followed by the wrapper's own set text, the wrapper/entity where clause and the
            // optional SQL comment.
            String sql = String.format(SqlMethod.UPDATE.getSql(), tableInfo.getTableName(),
                    SqlScriptUtils.convertSet(set + NEWLINE + wrapperSqlSet()), sqlWhereEntityWrapper(true, tableInfo), sqlComment());
            SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
            return addUpdateMappedStatement(mapperClass, modelClass, "updateAll", sqlSource);
        }
    }

    /**
     * 按条件逻辑删除：只执行条件中的set(调用方设置dr)
     */
    static class LogicDelete extends AbstractMethod {
        @Override
        public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
            // No entity field is included, so the wrapper must carry at least one set fragment for
            // the set block to be non-empty.
            String sql = String.format(SqlMethod.UPDATE.getSql(), tableInfo.getTableName(),
                    SqlScriptUtils.convertSet(wrapperSqlSet()), sqlWhereEntityWrapper(true, tableInfo), sqlComment());
            SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
            return addUpdateMappedStatement(mapperClass, modelClass, "logicDelete", sqlSource);
        }
    }

    /**
     * 按id物理删除
     */
    static class PhysicallyDeleteById extends AbstractMethod {
        @Override
        public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
            // Uses the plain DELETE_BY_ID template with key column and key property, so the row is
            // removed outright; the Object parameter type lets any id value bind as
            // #{keyProperty}.
            String sql = String.format(SqlMethod.DELETE_BY_ID.getSql(), tableInfo.getTableName(),
                    tableInfo.getKeyColumn(), tableInfo.getKeyProperty());
            SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, Object.class);
            return addDeleteMappedStatement(mapperClass, "physicallyDeleteById", sqlSource);
        }
    }

    /**
     * 按条件物理删除：只用条件的where(同一个条件对象上的set不参与)
     */
    static class PhysicallyDelete extends AbstractMethod {
        @Override
        public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
            // When neither the wrapper nor its entity adds a condition, the where block renders
            // nothing and the DELETE covers the whole table.
            String sql = String.format(SqlMethod.DELETE.getSql(), tableInfo.getTableName(),
                    sqlWhereEntityWrapper(true, tableInfo), sqlComment());
            SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
            return addDeleteMappedStatement(mapperClass, "physicallyDelete", sqlSource);
        }
    }

    /**
     * 以实体本身为参数、按id更新非空字段(BaseMapper.updateBatchByIds批量执行)
     */
    static class BatchUpdateById extends AbstractMethod {
        @Override
        public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
            // sqlSet with no logic-delete, no wrapper and a null prefix reads fields straight off
            // the entity parameter, each wrapped in a null check, so only non-null fields are set;
            // the template's last slot gets an empty string, leaving the key as the only
            // condition. With only name set on an entity of table demo, the result is UPDATE demo
            // SET name=#{name} WHERE id=#{id}.
            String sql = String.format(SqlMethod.UPDATE_BY_ID.getSql(), tableInfo.getTableName(),
                    sqlSet(false, false, tableInfo, false, null, null), tableInfo.getKeyColumn(), tableInfo.getKeyProperty(), "");
            SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
            return addUpdateMappedStatement(mapperClass, modelClass, "batchUpdateById", sqlSource);
        }
    }

    /**
     * Renders as <if test="ew != null and ew.sqlSet != null">${ew.sqlSet}</if>: unSafeParam gives
     * ${} text substitution instead of a bound #{} parameter, and the final false means no added
     * newline.
     */
    private static String wrapperSqlSet() {
        return SqlScriptUtils.convertIf(SqlScriptUtils.unSafeParam(AbstractMethod.U_WRAPPER_SQL_SET),
                String.format("%s != null and %s != null", AbstractMethod.WRAPPER, AbstractMethod.U_WRAPPER_SQL_SET), false);
    }
}
