/*
 * Turns a BaseEo's request data into MyBatis-Plus wrappers. getQueryWrapper builds a
 * CustomQueryWrapper from the entity, adds its SqlFilter list, its raw extWhere text and its
 * SqlOrderBy list, and can narrow the select list. Property names become columns through the
 * CustomTableInfo registered in BaseEoUtil, and a filter, sort or select entry whose property maps
 * to no column is dropped without notice. checkWhereCondition adds dr = 0 unless id or dr already
 * appears, and setUpdateSystemFields stamps update_person and update_time. Mapper entity types are
 * resolved by reflection and cached by mapper class name.
 */
package com.brasanor.huieryun.ds;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.AbstractWrapper;
import com.baomidou.mybatisplus.core.conditions.ISqlSegment;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.CustomQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.enums.SqlKeyword;
import com.baomidou.mybatisplus.core.metadata.CustomColumnInfo;
import com.baomidou.mybatisplus.core.metadata.CustomTableInfo;
import com.baomidou.mybatisplus.core.toolkit.ArrayUtils;
import com.brasanor.app.ServiceContext;
import com.brasanor.enums.SortOrder;
import com.brasanor.eo.BaseEo;
import com.brasanor.eo.SqlFilter;
import com.brasanor.eo.SqlOrderBy;
import com.brasanor.util.ParamConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

final class BaseMapperHelper {
    private static final Logger log = LoggerFactory.getLogger(BaseMapperHelper.class);

    /**
     * Only successful resolutions are stored, so a mapper that resolves to null is inspected again
     * on every call.
     */
    private static final Map<String, Class<? extends BaseEo>> CLAZZ_GENERIC_TYPES = new ConcurrentHashMap<>();

    /**
     * 获取 BaseMapper 的泛型类
     *
     * @param clazz mapper 接口
     * @return mapper 泛型
     */
    static Class<? extends BaseEo> getMapperGenericType(Class<? extends BaseMapper> clazz) {
        String clazzName = clazz.getName();
        if (CLAZZ_GENERIC_TYPES.containsKey(clazzName)) {
            return CLAZZ_GENERIC_TYPES.get(clazzName);
        }
        // 判断是否有泛型类型参数
        Type[] genTypes = clazz.getGenericInterfaces();
        // If the class declares no interfaces itself, superclasses are walked until one declares
        // some; reaching Object ends the walk, and the next check returns null.
        while (genTypes.length == 0 && !clazz.equals(Object.class)) {
            clazz = (Class) clazz.getSuperclass();
            genTypes = clazz.getGenericInterfaces();
        }
        if (genTypes.length == 0) {
            return null;
        }
        // 提取泛型类型
        for (Type genType : genTypes) {
            if (genType instanceof ParameterizedType) {
                ParameterizedType prmType = (ParameterizedType) genType;
                // The first parameterized interface whose raw type is BaseMapper or a subtype
                // wins, and its first type argument is taken as the entity; for a mapper declared
                // as extending BaseMapper<OrderEo> this yields OrderEo.
                if (BaseMapper.class.isAssignableFrom((Class<?>) prmType.getRawType())) {
                    Class<? extends BaseEo> typeArgument = (Class<? extends BaseEo>) prmType.getActualTypeArguments()[0];
                    CLAZZ_GENERIC_TYPES.put(clazzName, typeArgument);
                    return typeArgument;
                }
            }
        }
        return null;
    }

    /**
     * 拼接过滤条件至查询语句中
     *
     * @param wrapper    statement
     * @param sqlFilters sql过滤条件
     */
    static void parseSqlFilter(AbstractWrapper<?, String, ?> wrapper, List<SqlFilter> sqlFilters) {
        if (CollectionUtils.isEmpty(sqlFilters)) {
            return;
        }
        // The entity class name is the key for every column lookup below, so the wrapper must
        // carry an entity class.
        String entityClassName = wrapper.getEntityClass().getName();
        sqlFilters.forEach(sqlFilter -> {
            String property = sqlFilter.getProperty();
            if (StrUtil.isBlank(property)) {
                return;
            }
            // A filter with a null or blank string value is skipped, except isNull and isNotNull,
            // which need no value; a non-string value is never treated as blank.
            if (StrUtil.isBlankIfStr(sqlFilter.getValue()) && sqlFilter.getOperator() != SqlFilter.Operator.isNotNull && sqlFilter.getOperator() != SqlFilter.Operator.isNull) {
                return;
            }
            // From here on, property holds the mapped column name, and a property with no mapped
            // column drops the filter.
            property = getColumnByProperty(entityClassName, property);
            if (property == null) {
                return;
            }
            String likeValue;
            final Object filterValue;
            switch (sqlFilter.getOperator()) {
                case eq:
                    wrapper.eq(property, sqlFilter.getValue());
                    break;
                case ne:
                    wrapper.ne(property, sqlFilter.getValue());
                    break;
                case gt:
                    wrapper.gt(property, sqlFilter.getValue());
                    break;
                case lt:
                    wrapper.lt(property, sqlFilter.getValue());
                    break;
                case ge:
                    wrapper.ge(property, sqlFilter.getValue());
                    break;
                case le:
                    wrapper.le(property, sqlFilter.getValue());
                    break;
                case like:
                    likeValue = sqlFilter.getValue().toString();
                    // likeFlag gets 1 when there is no leading % and 2 when there is no trailing
                    // %; "abc%" gives 1 (likeRight), "%abc" gives 2 (likeLeft), and both "%abc%"
                    // (0) and "abc" (3) fall to like. Every % is then removed, including inner
                    // ones, so "a%b%" becomes likeRight with "ab".
                    int likeFlag = likeValue.startsWith("%") ? 0 : 1;
                    likeFlag += likeValue.endsWith("%") ? 0 : 2;
                    likeValue = likeValue.replaceAll("%", "");
                    switch (likeFlag) {
                        case 1:
                            wrapper.likeRight(property, likeValue);
                            // return leaves only this forEach lambda, so processing continues with
                            // the next filter just as break would.
                            return;
                        case 2:
                            wrapper.likeLeft(property, likeValue);
                            return;
                        default:
                            wrapper.like(property, likeValue);
                            return;
                    }
                case in:
                    filterValue =  sqlFilter.getValue();
                    Collection<?> inValues=null;
                    // A Collection is used as is. A String is split on commas with single quotes
                    // stripped, so "'a','b'" becomes [a, b]. A String[] gets the same stripping
                    // and is checked before the general array case. Other arrays go through
                    // ParamConverter.objectToArray, and any other object becomes a one-element
                    // list.
                    if(filterValue instanceof Collection) {
                        inValues= (Collection<?>) filterValue;
                    } else if (filterValue instanceof String) {
                        inValues=Stream.of(((String)filterValue).split(","))
                                                    .map(str -> str.replaceAll("'","" ))
                                                    .collect(Collectors.toList());
                    } else if (filterValue instanceof String[]) {
                        inValues=Stream.of((String[])filterValue)
                                       .map(str -> str.replaceAll("'","" ))
                                       .collect(Collectors.toList());
                    } else if(filterValue.getClass().isArray()){
                        inValues= Arrays.asList(ParamConverter.objectToArray(filterValue));
                    } else {
                        inValues= Arrays.asList(filterValue);
                    }
                    wrapper.in(property, inValues);
                    break;
                case isNull:
                    wrapper.isNull(property);
                    break;
                case isNotNull:
                    wrapper.isNotNull(property);
                    break;
                    default:
                        break;
            }
        });
    }

    /**
     * 拼接排序条件至查询语句中
     *
     * @param wrapper     wrapper
     * @param sqlOrderBys 排序
     */
    static void parseOrderBy(QueryWrapper<?> wrapper, List<SqlOrderBy> sqlOrderBys) {
        if (CollectionUtils.isEmpty(sqlOrderBys)) {
            return;
        }
        // Sorts use the same property-to-column mapping as filters, and unknown or blank
        // properties are skipped.
        String entityClassName = wrapper.getEntityClass().getName();
        sqlOrderBys.forEach(sqlOrderBy -> {
            String property = sqlOrderBy.getProperty();
            if (StrUtil.isBlank(property)) {
                return;
            }
            property = getColumnByProperty(entityClassName, property);
            if (property == null) {
                return;
            }
            // Any order other than ASC sorts descending, and sorts are applied in list order.
            if (sqlOrderBy.getOrder().equals(SortOrder.ASC)) {
                wrapper.orderByAsc(property);
            } else {
                wrapper.orderByDesc(property);
            }
        });
    }

    /**
     * 根据实体生成查询wrapper，并设置查询列
     *
     * @param obj             实体
     * @param tableColumnName 查询的属性名
     * @param <T>             继承BaseEo的实体类
     * @return 查询wrapper
     */
    static <T extends BaseEo> QueryWrapper<T> getQueryWrapper(T obj, String... tableColumnName) {
        // tableColumnName holds property names, not columns; they are mapped, and unknown ones are
        // left out of the select list.
        QueryWrapper<T> wrapper = getQueryWrapper(obj);
        if (ArrayUtils.isNotEmpty(tableColumnName)) {
            String entityClassName = wrapper.getEntityClass().getName();
            wrapper.select(getSelectColumns(entityClassName, tableColumnName));
        }
        return wrapper;
    }

    /**
     * 根据实体的过滤、扩展条件及排序生成查询wrapper
     *
     * @param obj 实体
     * @param <T> 继承BaseEo的实体类
     * @return 查询wrapper
     */
    static <T extends BaseEo> QueryWrapper<T> getQueryWrapper(T obj) {
        // Conditions are built in a fixed sequence: filters first, then extWhere, then sorting.
        // extWhere is passed to apply as raw SQL with no bound parameters.
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>(obj);
        parseSqlFilter(wrapper, obj.getSqlFilters());
        if(StrUtil.isNotBlank(obj.getExtWhere())){
            wrapper.apply(obj.getExtWhere());
        }
        parseOrderBy(wrapper, obj.getSqlOrderBys());
        return wrapper;
    }

    /**
     * 根据class类创建泛型的实体实例对象
     *
     * @param clazz 实体类
     * @param <T>   继承BaseEo的实体类
     * @return 实体实例，创建失败时为null
     */
    static <T extends BaseEo> T getEoInstance(Class<T> clazz) {
        // Needs an accessible no-argument constructor; on failure the error is logged and null is
        // returned, so callers must check for null.
        T entity = null;
        try {
            entity = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            log.error("创建实体失败！", e);
        }
        return entity;
    }

    /**
     * 根据属性名获取实体数据库列名
     *
     * @param entityClassName 实体类名
     * @param property        属性名
     * @return 列名，找不到时为null
     */
    private static String getColumnByProperty(String entityClassName, String property) {
        CustomTableInfo tableInfo = BaseEoUtil.tableInfo(entityClassName);
        if (ObjectUtil.isNotNull(tableInfo)) {
            // Column info is tried first, and only when it is missing is the property compared
            // with the id property, in which case the id column is returned; an unregistered
            // entity gives null.
            CustomColumnInfo columnInfo = tableInfo.getColumnInfo(property);
            if (ObjectUtil.isNotNull(columnInfo)) {
                return columnInfo.getColumn();
            } else if (tableInfo.getIdProperty().equals(property)) {
                return tableInfo.getIdColumn();
            }
        }
        return null;
    }

    /**
     * 根据属性名获取实体数据库列名
     *
     * @param entityClassName 实体类名
     * @param tableColumnName 属性名
     * @return 列名数组
     */
    private static String[] getSelectColumns(String entityClassName, String... tableColumnName) {
        CustomTableInfo tableInfo = BaseEoUtil.tableInfo(entityClassName);
        // Requested properties keep their order, and entries without column info are filtered out
        // instead of failing.
        return Stream.of(tableColumnName).map(property -> tableInfo.getColumnInfo(property)).filter(t -> t != null).map(p -> p.getColumn())
                .toArray(String[]::new);
    }


    /**
     * 设置更新人/修改人/更新时间的Sql
     *
     * @param wrapper 更新wrapper
     * @param <T>     继承BaseEo的实体类
     */
    static <T extends BaseEo> void setUpdateSystemFields(UpdateWrapper<T> wrapper) {
        // The user code comes from the current ServiceContext, with an empty string when absent;
        // update_time is set with SQL now(), so the database clock supplies the value instead of a
        // bound parameter.
        String requestUserCode = (String)ObjectUtil.defaultIfNull(ServiceContext.getContext().getRequestUserCode(),"");
        wrapper.set("update_person",requestUserCode);
        wrapper.setSql(String.format("%s=now()", "update_time"));
    }

    /***
     * 设置查询列
     * @param wrapper 查询wrapper
     * @param columns 查询的属性名
     * @param <T> 继承BaseEo的实体类
     */
    static <T extends BaseEo> void setSelectColumns(QueryWrapper<T> wrapper,String[] columns) {

        String entityClassName = wrapper.getEntityClass().getName();
        wrapper.select(
                getSelectColumns(entityClassName, columns)
        );
    }

    /**
     * These are compared with single where-clause segments by exact text, so only a segment
     * reading exactly id or dr counts.
     */
    private static final List<String> KEY_PROPERTIES =  Arrays.asList("id","dr");
    /**
     * Adds dr = 0 when the where clause is empty, or when neither the entity nor any where segment
     * refers to id or dr; a where of name = 'x' gains AND dr = 0, while one on id is left as is.
     */
    static <T extends BaseEo> void checkWhereCondition(QueryWrapper<T> wrapper){
        //id,dr必填
        if(wrapper.isEmptyOfWhere()){
            wrapper.eq("dr", 0);
        } else {
            if (getKeyConditions(wrapper)==null){
                wrapper.eq("dr", 0);
            }
        }
    }

    private static <T extends BaseEo> ISqlSegment getKeyConditions(Wrapper<T> wrapper){

        if(ObjectUtil.isNotNull(wrapper.getEntity())){
                   BaseEo eo=(BaseEo) wrapper.getEntity();
                   if (ObjectUtil.isNotNull(eo.getId()) || ObjectUtil.isNotNull(eo.getDr()) ){
                       // Only a non-null result matters to callers, so this empty segment just
                       // signals that the entity already sets id or dr.
                       return () -> StrUtil.EMPTY;
                   }
          }

        // Scans the normal where segments, skipping SqlKeyword entries such as AND or EQ, and
        // returns the first remaining segment whose text is id or dr, or null when none matches.
        return  wrapper.getExpression().getNormal().stream()
                     .filter(sql -> {
                         if(sql instanceof SqlKeyword){
                             return false;
                         }
                         return KEY_PROPERTIES.contains(sql.getSqlSegment());
                    }).findAny()
                      .orElse(null);
    }

    /**
     * Applies the same rule to updates, so an update whose conditions name neither id nor dr is
     * limited to rows with dr = 0.
     */
    static <T extends BaseEo> void checkWhereCondition(UpdateWrapper<T> wrapper){
        //id,dr必填

        if(wrapper.isEmptyOfWhere()){
            wrapper.eq("dr", 0);
        } else {
            if (getKeyConditions(wrapper)==null){
                wrapper.eq("dr", 0);
            }
        }
    }


}
