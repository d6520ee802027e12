/*
 * A MyBatis plugin that adds extension data to statements before their parameters are bound, and
 * that takes over result-set mapping. On parameterize calls it copies an entity's extension fields
 * into the BoundSql additional parameters, or the column values of each element of an objList
 * list, so SQL placeholders can resolve them. On handleResultSets calls it reads the handler's
 * private fields by reflection and passes them to MyResultSetHandler, whose list is returned in
 * place of the normal mapping. Both paths are skipped, and the call proceeds untouched, when the
 * cube.meta.ext.enabled system property is set to something other than true.
 */
package com.brasanor.huieryun.plugin;

import com.baomidou.mybatisplus.core.metadata.CustomTableInfo;
import com.brasanor.eo.BaseEo;
import com.brasanor.huieryun.ds.BaseEoUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.springframework.util.ReflectionUtils;

/**
 * The first signature runs before JDBC parameters are set. The second replaces result mapping, so
 * intercept must return the mapped list itself for that call.
 */
@Intercepts({
        @Signature(type = StatementHandler.class, method = "parameterize", args = Statement.class),
        @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = Statement.class)

})
public class ParameterInterceptor implements Interceptor {
    // This is a lazily cached switch, where null means the system property has not been read yet.
    // Changes to the property after the first read are not seen.
    private static Boolean META_EXT_ENABLED = null;

    private boolean isEnabled() {
        if (META_EXT_ENABLED == null) {
            String str = System.getProperty("cube.meta.ext.enabled");
            // A blank or missing property counts as enabled. Otherwise only a value that parses as
            // true enables it, so "false" and "yes" both disable it.
            META_EXT_ENABLED = StringUtils.isBlank(str) || Boolean.parseBoolean(str);
        }
        return META_EXT_ENABLED;
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {

        if (!isEnabled()) {
            return invocation.proceed();
        }

        Object target = invocation.getTarget();
        if (target instanceof StatementHandler) {
            handleParams((StatementHandler) target);

        } else if (target instanceof ResultSetHandler) {
            // This returns without calling proceed, so the wrapped handler's own handleResultSets
            // never runs on this path.
            return handleResult((Statement) invocation.getArgs()[0], target);
        }

        return invocation.proceed();
    }


    // Rebuilds result handling from the state held by the intercepted handler. Each name must be a
    // field declared on the handler's concrete class, because getFieldValue uses getDeclaredField,
    // which does not search superclasses.
    private static List<Object> handleResult(Statement statement, Object target) throws NoSuchFieldException, IllegalAccessException, SQLException {
        Executor executor = (Executor) getFieldValue("executor", target);
        MappedStatement mappedStatement = (MappedStatement) getFieldValue("mappedStatement", target);
        ParameterHandler parameterHandler = (ParameterHandler) getFieldValue("parameterHandler", target);
        ResultHandler resultHandler = (ResultHandler) getFieldValue("resultHandler", target);
        BoundSql boundSql = (BoundSql) getFieldValue("boundSql", target);
        RowBounds rowBounds = (RowBounds) getFieldValue("rowBounds", target);
        Configuration configuration = (Configuration) getFieldValue("configuration", target);

        MyResultSetHandler myResultSethandler = new MyResultSetHandler(executor, mappedStatement, parameterHandler, (ResultHandler) resultHandler, boundSql, rowBounds);
        return myResultSethandler.handleResultSets(statement);
    }


    private static void handleParams(StatementHandler statementHandler) {

        BoundSql boundSql = statementHandler.getBoundSql();
        Object paramObj = boundSql.getParameterObject();

        // The ext fields of a single entity become additional parameters keyed by their map keys,
        // except for the two classes that isIncluded rejects.
        if (paramObj instanceof BaseEo && isIncluded(paramObj.getClass().getCanonicalName())) {
            ((BaseEo) paramObj).getExtFields().forEach(boundSql::setAdditionalParameter);

        } else if (paramObj instanceof Map) {
            Map paramObjMap = (Map) paramObj;
            if (paramObjMap.containsKey(objList) && paramObjMap.get(objList) instanceof List) {
                List valueObjList = (List) paramObjMap.get(objList);

                boolean shouldSet = false;
                CustomTableInfo customTableInfo = null;
                // This array is parallel to the list: slot i holds the map for element i. Slots
                // for elements that are not included BaseEo instances stay null.
                Map<String, Object>[] objListParams = new HashMap[valueObjList.size()];

                for (int i = 0; i < valueObjList.size(); i++) {
                    Object obj = valueObjList.get(i);
                    if (obj instanceof BaseEo && isIncluded(obj.getClass().getCanonicalName())) {
                        shouldSet = true;
                        BaseEo baseEo = (BaseEo) obj;
                        // Table info is resolved once, from the first qualifying element, and
                        // reused for every later element, so all elements are read with that one
                        // class's column info.
                        if (customTableInfo == null) {
                            customTableInfo = BaseEoUtil.tableInfo(baseEo.getClass());
                        }
                        objListParams[i] = baseEo.getExtFields();
                        final CustomTableInfo finalCustomTableInfo = customTableInfo;
                        final int finalI = i;
                        // doWithFields walks the class and its superclasses, and the callback runs
                        // only for fields that pass the filter below.
                        ReflectionUtils.doWithFields(obj.getClass(), field -> {
                            boolean accessible = field.isAccessible();
                            if (!accessible) {
                                field.setAccessible(true);
                            }

                            Object propertyValue = field.get(obj);
                            if (propertyValue == null) {
                                propertyValue = finalCustomTableInfo.getColumnInfo(field.getName()).getDefaultValue();// 如果没有设置值,则取列的默认值
                            }

                            if (!accessible) {
                                field.setAccessible(false);
                            }

                            // Values go into the map that getExtFields returned for this element,
                            // so that map ends up holding both its extension entries and the
                            // column values.
                            objListParams[finalI].put(field.getName(), propertyValue);
                        }, field -> {
                            // The filter keeps only non-static, non-final fields that are not
                            // listed in ignoresFields and that have column info in the table. For
                            // example, a static constant or the orderBy field is skipped.
                            return !Modifier.isStatic(field.getModifiers()) &&
                                    !Modifier.isFinal(field.getModifiers()) &&
                                    !ignoresFields.contains(field.getName()) &&
                                    finalCustomTableInfo.getColumnInfo(field.getName()) != null;
                        });
                    }
                }

                // The array is stored only when at least one element qualified, so a list holding
                // no included entities leaves the BoundSql unchanged.
                if (shouldSet) {
                    boundSql.setAdditionalParameter(objList, objListParams);
                }
            }
        }
    }

    private static boolean isIncluded(String clazzName) {
        return !("com.brasanor.yundt.cube.center.meta.dao.eo.AttributeEo".equals(clazzName) ||
                "com.brasanor.yundt.cube.center.meta.dao.eo.EntityEo".equals(clazzName));
    }

    // Returns null for an empty name or a null bean. A name not declared on the bean's own class
    // throws NoSuchFieldException, which propagates out of intercept.
    private static Object getFieldValue(String fieldName, Object bean)
            throws NoSuchFieldException, IllegalAccessException {
        if (StringUtils.isEmpty(fieldName) || null == bean) {
            return null;
        } else {
            Field field = bean.getClass().getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return field.get(bean);
        }
    }

    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }

    // These names are skipped when collecting column values, whether or not the table info has a
    // column for them.
    private static final List<String> ignoresFields = Arrays.asList("extWhere", "orderBy", "orderByDesc", "sqlOrderBys", "extFields", "sqlFilters", "class");
    private static final String objList = "objList";
}
