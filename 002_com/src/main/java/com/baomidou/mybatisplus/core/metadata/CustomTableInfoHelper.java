/*
 * Builds the MyBatis-Plus table metadata for a model class and, when the class is a BaseEo,
 * registers that same metadata with BaseEoUtil under the class's fully qualified name. For these
 * classes a non-blank @Table name replaces the table name MyBatis-Plus derived.
 */
package com.baomidou.mybatisplus.core.metadata;

import com.brasanor.eo.BaseEo;
import com.brasanor.huieryun.ds.BaseEoUtil;

import javax.persistence.Table;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.springframework.util.StringUtils;

/**
 * Description: EO表信息的登记<br>
 * 表名取EO上的{@link Table}注解，只保留带@Column的字段，并登记到{@link BaseEoUtil}。
 * (TableInfo的setTableName/setFieldList只在本包内可见)
 */
public final class CustomTableInfoHelper {

    private CustomTableInfoHelper() {
    }

    public static TableInfo initTableInfo(MapperBuilderAssistant builderAssistant, Class<?> modelClass) {
        // Standard metadata is built first for every class; the override below edits that same
        // object, which is both registered and returned.
        TableInfo tableInfo = TableInfoHelper.initTableInfo(builderAssistant, modelClass);
        if (BaseEo.class.isAssignableFrom(modelClass)) {
            Table table = modelClass.getAnnotation(Table.class);
            // A missing annotation or a blank name keeps the derived table name, and registration
            // still happens.
            if (table != null && StringUtils.hasText(table.name())) {
                tableInfo.setTableName(table.name());
            }
            BaseEoUtil.addCustomTableInfo(modelClass.getName(), new CustomTableInfo(tableInfo, true));
        }
        return tableInfo;
    }
}
