/*
 * Keeps a process-wide registry of CustomTableInfo keyed by fully qualified entity class name.
 * addCustomTableInfo fills the registry, and tableName, tableInfo and idName read only from it, so
 * an entity has to be registered before those lookups. getAllFields does not use the registry and
 * asks TableInfoHelper directly.
 */
package com.brasanor.huieryun.ds;

import com.baomidou.mybatisplus.core.metadata.CustomTableInfo;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.brasanor.eo.BaseEo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaseEo工具类
 *
 *
 */
public final class BaseEoUtil {

    private static Logger logger = LoggerFactory.getLogger(BaseEoUtil.class);

    /**
     * Concurrent map, so registration and lookups can run on different threads; a second put for
     * the same class name replaces the earlier entry.
     */
    private static final Map<String, CustomTableInfo> tables = new ConcurrentHashMap<>();

    /**
     * 根据实体获取表名
     *
     * @param aClass 实体类
     * @param <T>    继承BaseEo的实体类
     * @return 表名
     */
    public static <T extends BaseEo> String tableName(final Class<T> aClass) {
        // get returns null for an unregistered class, so this call and idName throw
        // NullPointerException, while both tableInfo overloads hand back the null.
        return tables.get(aClass.getName()).getTableName();
    }

    /**
     * 根据实体获取表信息
     *
     * @param aClass 实体类
     * @param <T>    继承BaseEo的Eo实体类
     * @return 表信息
     */
    public static <T extends BaseEo> CustomTableInfo tableInfo(final Class<T> aClass) {
        return tables.get(aClass.getName());
    }

    /**
     * Lookup by fully qualified class name, used where only the name is at hand; the type
     * parameter T plays no part here.
     */
    public static <T extends BaseEo> CustomTableInfo tableInfo(final String className) {
        return tables.get(className);
    }

    /**
     * 根据实体获取实体字段属性
     *
     * @param aClass 实体类
     * @param <T>    继承BaseEo的Eo实体类
     * @return 字段属性集合
     */
    public static <T extends BaseEo> List<Field> getAllFields(final Class<T> aClass) {
        // Each TableFieldInfo in the MyBatis-Plus field list is reduced to its reflected Field;
        // the collected list keeps encounter order.
        return TableInfoHelper.getTableInfo(aClass).getFieldList().parallelStream().map(TableFieldInfo::getField)
                .collect(Collectors.toList());
    }

    /**
     * 根据实体获取表主键
     *
     * @param aClass 实体类
     * @param <T>    继承BaseEo的Eo实体类
     * @return 主键
     */
    public static <T extends BaseEo> String idName(final Class<T> aClass) {
        return tables.get(aClass.getName()).getIdColumn();
    }


    public static void addCustomTableInfo(String className, CustomTableInfo customTableInfo) {
        tables.put(className, customTableInfo);
    }


}
