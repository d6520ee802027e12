package com.brasanor.huieryun.ds;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.CustomQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.brasanor.annotation.DeprecatedDescForJDK8;
import com.brasanor.app.ServiceContext;
import com.brasanor.eo.BaseEo;
import com.brasanor.eo.SqlOrderBy;
import com.brasanor.huieryun.type.SqlEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.SqlSession;

/**
 * Mybatis-plus 平台服务 [数据库层Mapper] （符合SQL语义）
 * <p>
 * 主要重写了updateById方法
 *
 * @param <T> the generic type
 */
public interface BaseMapper<T extends BaseEo> extends com.baomidou.mybatisplus.core.mapper.BaseMapper<T> {
    /**
     * Gets mapper class.
     *
     * @return the mapper class
     */
    default Class<? extends BaseMapper> getMapperClass() {
        // On a JDK proxy the first implemented interface is taken as the mapper class. The
        // statement ids built by sqlStatement are resolved against that interface's name.
        Class<? extends BaseMapper> clazz = this.getClass();
        // JDK动态代理类取其实现的第一个接口
        if (java.lang.reflect.Proxy.isProxyClass(clazz)) {
            clazz = (Class<? extends BaseMapper>) clazz.getInterfaces()[0];
        }
        return clazz;
    }

    /**
     * 获取当前实例的实体类型
     *
     * @return 实体类型
     */
    default Class<T> currentModelClass() {
        // The entity type comes from the mapper's generic parameter, e.g. a mapper extending
        // BaseMapper<Foo> gives Foo.
        return (Class<T>) BaseMapperHelper.getMapperGenericType(getMapperClass());
    }

    /**
     * 获取SqlSession
     *
     * @return SqlSession
     */
    default SqlSession sqlSessionBatch() {
        // Batch session for the current entity type. The caller must close it, as the batch
        // methods do with try-with-resources.
        return SqlHelper.sqlSessionBatch(currentModelClass());
    }

    /**
     * Sql statement string.
     *
     * @param sqlMethod the sql method
     * @return the string
     */
    default String sqlStatement(SqlMethod sqlMethod) {
        return SqlHelper.getSqlStatement(getMapperClass(), sqlMethod);
    }

    /**
     * 获取sql语句
     *
     * @param sqlMethod SQLMethod
     * @return sql语句
     */
    default String sqlStatement(String sqlMethod) {
        Class<?> mapper = getMapperClass();
        // Full statement id is the mapper name plus the method, e.g. "a.FooMapper" and
        // "batchUpdateById" give "a.FooMapper.batchUpdateById".
        String statement = mapper.getName() + "." + sqlMethod;
        return statement;
    }

    /**
     * 批量插入
     *
     * @param objList T
     * @return int int
     */
    default int insertBatch(List<T> objList) {
        // A null or empty list is rejected instead of returning 0.
        if (CollectionUtils.isEmpty(objList)) {
            throw new IllegalArgumentException("插入对象列表不能为空!");
        }
        int count = 0;
        try (SqlSession batchSqlSession = sqlSessionBatch()) {
            final int batchSize = 1000;
            String sqlStatement = sqlStatement(SqlMethod.INSERT_ONE);
            for (T entity : objList) {
                batchSqlSession.insert(sqlStatement, entity);
                // The check runs before count is incremented, so the first flush comes after the
                // 1001st insert and then after every further 1000 (the 2001st, 3001st, ...). Until
                // a flush, the statements stay buffered in the batch session.
                if (count >= 1 && count % batchSize == 0) {
                    batchSqlSession.flushStatements();
                }
                count++;
            }
            // Sends whatever is still buffered, e.g. the last 500 of 2500 entities. Without it,
            // those trailing inserts would never run before the session closes.
            batchSqlSession.flushStatements();
        } catch (Throwable e) {
            throw new RuntimeException("批量插入失败！", e);
        }
        // count is the number of entities handed to the session, not the affected-row count
        // reported by the database.
        return count;
    }

    /**
     * 批量显性更新，即以主键为 ID 的更新
     *
     * @param objList List<T>
     * @return int int
     */
    default int updateBatchByIds(List<T> objList) {
        if (CollectionUtils.isEmpty(objList)) {
            throw new IllegalArgumentException("更新对象列表不能为空!");
        }
        int count = 0;
        // A missing request user is written as an empty string, never null.
        String requestUserCode = ObjectUtil.defaultIfNull(ServiceContext.getContext().getRequestUserCode(), "");
        // 1、ExecutorType.BATCH执行器方式批处理
        try (SqlSession batchSqlSession = sqlSessionBatch()) {
            final int batchSize = 1000;
            // Resolved in this mapper's namespace, so the mapper must declare a statement with the
            // id batchUpdateById.
            String sqlStatement = sqlStatement("batchUpdateById");
            for (T entity : objList) {
                // The caller's entity is modified: updatePerson is overwritten before its update
                // is queued.
                entity.setUpdatePerson(requestUserCode);
                batchSqlSession.update(sqlStatement, entity);
                // Same flush schedule as insertBatch: first after the 1001st queued update, then
                // every 1000 after that.
                if (count >= 1 && count % batchSize == 0) {
                    batchSqlSession.flushStatements();
                }
                count++;
            }
            // Flushes the updates queued since the last in-loop flush. count is the number of
            // entities sent, not rows changed.
            batchSqlSession.flushStatements();
        } catch (Throwable e) {
            throw new RuntimeException("批量更新失败！", e);
        }
        return count;
    }

    /**
     * 重写原updateById，会设置系统字段值
     *
     * @param entity T
     * @return int int
     */
    @Override
    default int updateById(@Param(Constants.ENTITY) T entity) {
        UpdateWrapper<T> updateWrapper = new UpdateWrapper<>();
        updateWrapper.setEntityClass(currentModelClass());
        // Only the row with the entity's id is targeted. The helper adds the system-field values
        // to this wrapper before the update runs.
        updateWrapper.eq("id", entity.getId());
        BaseMapperHelper.setUpdateSystemFields(updateWrapper);
        return update(entity, updateWrapper);
    }

    /**
     * 按照id进行选择性更新数据
     *
     * @param obj t
     * @return int int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0", replaceBy = "updateAll(obj, updateWrapper)")
    default int update(T obj) {
        UpdateWrapper<T> updateWrapper = new UpdateWrapper<>();
        updateWrapper.setEntityClass(currentModelClass());
        BaseMapperHelper.parseSqlFilter(updateWrapper, obj.getSqlFilters());
        // 在sqlFilter条件之外追加id条件
        if (obj.getId() != null) {
            updateWrapper.eq("id", obj.getId());
        }
        BaseMapperHelper.setUpdateSystemFields(updateWrapper);
        // Runs after every condition is added, so the check sees both the filters and the id.
        BaseMapperHelper.checkWhereCondition(updateWrapper);
        // Unlike updateSelective, this goes through the mapper's own updateAll statement, not the
        // mybatis-plus update.
        return updateAll(obj, updateWrapper);
    }

    /**
     * 根据条件更新数据
     *
     * @param obj           the obj
     * @param updateWrapper the update wrapper
     * @return the int
     */
    int updateAll(@Param(Constants.ENTITY) T obj, @Param(Constants.WRAPPER) Wrapper<T> updateWrapper);

    /**
     * Update selective int.
     *
     * @param obj the obj
     * @return the int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "update(obj, updateWrapper)")
    default int updateSelective(T obj){
        UpdateWrapper<T> updateWrapper = new UpdateWrapper<>();
        updateWrapper.setEntityClass(currentModelClass());
        BaseMapperHelper.parseSqlFilter(updateWrapper, obj.getSqlFilters());
        if (obj.getId() != null) {
            updateWrapper.eq("id", obj.getId());
        }
        BaseMapperHelper.setUpdateSystemFields(updateWrapper);
        BaseMapperHelper.checkWhereCondition(updateWrapper);
        return update(obj,updateWrapper);
    }

    /**
     * Update selective sql filter int.
     *
     * @param obj the obj
     * @return the int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "update(obj, updateWrapper)")
    default int updateSelectiveSqlFilter(T obj){
        UpdateWrapper<T> updateWrapper = new UpdateWrapper<>();
        updateWrapper.setEntityClass(currentModelClass());
        BaseMapperHelper.parseSqlFilter(updateWrapper, obj.getSqlFilters());
        BaseMapperHelper.setUpdateSystemFields(updateWrapper);
        // No id condition is added here, so only the sql filters can target rows. With none, the
        // call fails rather than updating the whole table.
        if (updateWrapper.isEmptyOfWhere()) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        BaseMapperHelper.checkWhereCondition(updateWrapper);
        return update(obj,updateWrapper);
    }

    /**
     * 根据条件逻辑删除
     *
     * @param updateWrapper 条件
     * @return 删除数量 s.
     */
    int logicDelete(@Param(Constants.WRAPPER) Wrapper<T> updateWrapper);

    /**
     * 根据id物理删除数据
     *
     * @param id the id
     * @return the int
     */
    int physicallyDeleteById(Serializable id);

    /**
     * Physically delete int.
     *
     * @param updateWrapper the update wrapper
     * @return the int
     */
    int physicallyDelete(@Param(Constants.WRAPPER) Wrapper<T> updateWrapper);

    /**
     * 根据id删除数据。
     * id不允许为null！
     *
     * @param id id
     * @return 物理删除的数量 s. int
     */
    default int deleteById(Long id) {
        // A null id is rejected before any SQL runs.
        if (id == null) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.eq("id", id);
        wrapper.set("dr", 1);
        BaseMapperHelper.setUpdateSystemFields(wrapper);
        // 先执行逻辑删除
        int result = logicDelete(wrapper);
        if (result == 0) {
            return 0;
        }
        //再执行物理删除
        return physicallyDeleteById(id);
    }

    /**
     * 根据id删除数据
     * id不允许为null！
     *
     * @param aClass 泛型
     * @param id     实体id
     * @return 物理删除的数量 s. int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0", replaceBy = "deleteById(id)")
    default int deleteById(Class<T> aClass, Long id) {
        // aClass is not used.
        return deleteById(id);
    }

    /**
     * 根据id逻辑删除数据
     * id不允许为null！
     *
     * @param id id
     * @return 逻辑删除数量 s. int
     */
    default int deleteLogicById(Long id) {
        if (id == null) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.setEntityClass(currentModelClass());
        wrapper.eq("id", id);
        wrapper.set("dr", 1);
        BaseMapperHelper.setUpdateSystemFields(wrapper);
        return logicDelete(wrapper);
    }

    /**
     * deleteLogicByIds 逻辑批量按照id删除数据
     * ids 不允许为空！
     *
     * @param ids id列表
     * @return 逻辑删除数量 s. int
     */
    default int deleteLogicByIds(List<Long> ids) {
        if (CollectionUtil.isEmpty(ids)) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.setEntityClass(currentModelClass());
        wrapper.in("id", ids);
        wrapper.set("dr", 1);
        BaseMapperHelper.setUpdateSystemFields(wrapper);
        return logicDelete(wrapper);
    }

    /**
     * 根据id逻辑删除数据
     *
     * @param aClass 泛型
     * @param id     实体id
     * @return 逻辑删除数量 s. int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0", replaceBy = "deleteLogicById(id)")
    default int deleteLogicById(Class<T> aClass, Long id) {
        return deleteLogicById(id);
    }

    /**
     * 根据id删除数据
     * ids 不允许为空！
     *
     * @param ids id集合
     * @return 物理删除的数量 s. int
     */
    default int deleteBatchIds(Long[] ids) {
        // isAllEmpty rejects an empty array or one whose elements are all null. An array mixing
        // nulls and real ids passes.
        if (ObjectUtil.isAllEmpty(ids)) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.setEntityClass(currentModelClass());
        wrapper.in("id", ids);
        // This path marks dr = 2, not the 1 used by deleteById and the logical-only deletes.
        wrapper.set("dr", 2);
        BaseMapperHelper.setUpdateSystemFields(wrapper);
        // 先执行逻辑删除
        int result = logicDelete(wrapper);
        if (result == 0) {
            return 0;
        }
        //再执行物理删除
        return physicallyDelete(wrapper);
    }

    /**
     * 根据id删除数据
     * ids 不允许为空！
     *
     * @param aClass 泛型
     * @param ids    实体id列表
     * @return 物理删除的数量 s. int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0", replaceBy = "deleteBatchIds(ids)")
    default int deleteBatchIds(Class<T> aClass, Long[] ids) {
        return deleteBatchIds(ids);
    }

    /**
     * 根据id逻辑删除数据
     * ids 不允许为空！
     *
     * @param ids id集合
     * @return 逻辑删除数量 s. int
     */
    default int deleteLogicBatchIds(Long[] ids) {
        // Same empty rule as deleteBatchIds. The rows are only marked with dr = 1 and are never
        // removed.
        if (ObjectUtil.isAllEmpty(ids)) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.setEntityClass(currentModelClass());
        wrapper.in("id", ids);
        wrapper.set("dr", 1);
        BaseMapperHelper.setUpdateSystemFields(wrapper);
        return logicDelete(wrapper);
    }

    /**
     * 根据id逻辑删除数据
     * ids 不允许为空！
     *
     * @param aClass 泛型
     * @param ids    实体id列表
     * @return 逻辑删除数量 s. int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0", replaceBy = "deleteLogicBatchIds(ids)")
    default int deleteLogicBatchIds(Class<T> aClass, Long[] ids) {
        return deleteLogicBatchIds(ids);
    }

    /**
     * 根据条件删除数据
     *
     * @param obj t
     * @return 物理删除的数量 s. int
     */
    default int delete(T obj) {
        // 先执行逻辑删除
        UpdateWrapper<T> wrapper = new UpdateWrapper<>(obj);
        // obj is the wrapper's entity, and its sql filters are added on top to form the where
        // condition.
        wrapper.setEntityClass(currentModelClass());
        BaseMapperHelper.parseSqlFilter(wrapper, obj.getSqlFilters());
        // Guards against a delete with no conditions, which would otherwise mark and then remove
        // every row.
        if (wrapper.isEmptyOfWhere()) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        // dr = 2 here, as in deleteBatchIds. deleteLogic uses 1.
        wrapper.set("dr", 2);
        BaseMapperHelper.setUpdateSystemFields(wrapper);
        int result = logicDelete(wrapper);
        if (result == 0) {
            return 0;
        }
        //再执行物理删除
        return physicallyDelete(wrapper);
    }

    /**
     * 根据条件逻辑删除
     *
     * @param obj t
     * @return 逻辑删除数量 s. int
     */
    @Deprecated
    default int deleteLogic(T obj) {
        UpdateWrapper<T> wrapper = new UpdateWrapper<>(obj);
        wrapper.setEntityClass(currentModelClass());
        BaseMapperHelper.parseSqlFilter(wrapper, obj.getSqlFilters());
        if (wrapper.isEmptyOfWhere()) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        wrapper.set("dr", 1);
        BaseMapperHelper.setUpdateSystemFields(wrapper);
        // Unlike delete, this also passes the wrapper through checkWhereCondition after the empty
        // check.
        BaseMapperHelper.checkWhereCondition(wrapper);
        return logicDelete(wrapper);
    }


    /**
     * findById根据id查询数据
     *
     * @param id id
     * @return t t
     */
    default T findById(Long id) {
        if (id == null) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>();
        wrapper.eq("id", id);
        // Rows whose dr is not 0 count as deleted and are not returned. The result is null when no
        // row matches.
        wrapper.eq("dr", 0);
        return selectOne(wrapper);
    }

    /**
     * findById根据id查询数据，过滤已删除数据
     *
     * @param aClass 泛型
     * @param id     实体id
     * @return t t
     */
    default T findById(Class<T> aClass, Long id) {
        // aClass is not used.
        return findById(id);
    }

    /**
     * findByIdsDr 根据containsDr决定是否过滤已删除数据
     *
     * @param aClass     泛型
     * @param ids        the ids
     * @param containsDr 是否包含已删除数据
     * @return List list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<T> findByIdsDr(Class<T> aClass, Long[] ids, Boolean containsDr) {
        if (ObjectUtil.isAllEmpty(ids)) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>();
        wrapper.in("id", ids);
        // containsDr is unboxed, so it must not be null. true keeps deleted rows; false returns
        // only rows with dr = 0.
        if (!containsDr) {
            wrapper.eq("dr", 0);
        }
        return selectList(wrapper);
    }

    /**
     * find by id column t.
     *
     * @param aClass          泛型类型
     * @param id              实体id
     * @param tableColumnName 表字段名再后台controller或后台service指定，不可控，不被页面传递的字段列表
     * @return t t
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectOne(wrapper)")
    default T findColumnById(Class<T> aClass, Long id, String... tableColumnName) {
        if (id == null) {
            throw new IllegalArgumentException("The where condition is missing.");
        }
        // Here aClass is given to the wrapper, and the selected columns are limited to
        // tableColumnName.
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>(aClass).eq("id", id);
        wrapper.eq("dr", 0);
        BaseMapperHelper.setSelectColumns(wrapper,tableColumnName);
        return selectOne(wrapper);
    }

    /**
     * find t.
     *
     * @param obj the obj
     * @return the t
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectOne(wrapper)")
    default T find(T obj) {
        QueryWrapper<T> wrapper = BaseMapperHelper.getQueryWrapper(obj);
        BaseMapperHelper.checkWhereCondition(wrapper);
        // Page 0 with size 1 reads from offset 0, like page 1. false skips the count query, so
        // only the first matching row is fetched, and null is returned when none matches.
        IPage<T> page = new Page<>(0, 1, false);
        page = selectPage(page, wrapper);
        if (CollectionUtil.isEmpty(page.getRecords())) {
            return null;
        }
        return page.getRecords().get(0);
    }

    /**
     * 根据Where条件 查询id列表
     * wrapper.select("id")
     *
     * @param obj 对象
     * @return list list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<Long> findIdBySqlFilter(T obj) {
        QueryWrapper<T> wrapper = BaseMapperHelper.getQueryWrapper(obj);
        BaseMapperHelper.checkWhereCondition(wrapper);
        // Only the id column is selected, so the other fields of the returned rows stay unset.
        wrapper.select("id");
        List<T> list = selectList(wrapper);
        // Returns an empty list rather than null when nothing matches.
        return CollectionUtil.isNotEmpty(list) ? list.stream().map(BaseEo::getId).collect(Collectors.toList()) : new ArrayList<>(0);
    }

    /**
     * select one based on obj
     *
     * @param obj             the obj
     * @param tableColumnName 表字段名再后台controller或后台service指定，不可控，不被页面传递的字段列表
     * @return t t
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectOne(wrapper)")
    default T findColumn(@Param("obj") T obj, String... tableColumnName) {
        QueryWrapper<T> wrapper = BaseMapperHelper.getQueryWrapper(obj, tableColumnName);
        BaseMapperHelper.checkWhereCondition(wrapper);
        IPage<T> page = new Page<>(0, 1, false);
        page = selectPage(page, wrapper);
        if (CollectionUtil.isEmpty(page.getRecords())) {
            return null;
        }
        return page.getRecords().get(0);
    }

    /**
     * 默认列表
     *
     * @param obj 泛型对象
     * @return list list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<T> findList(T obj) {
        // Calls findListColumn with no columns, so the wrapper's default column selection applies.
        return findListColumn(obj);
    }

    /**
     * 默认列表
     *
     * @param obj             泛型对象
     * @param tableColumnName 字段名列表，支持多表字段
     * @return list list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<T> findListColumn(@Param("obj") T obj, String... tableColumnName) {
        QueryWrapper<T> wrapper = BaseMapperHelper.getQueryWrapper(obj, tableColumnName);
        BaseMapperHelper.checkWhereCondition(wrapper);
        return selectList(wrapper);
    }

    /**
     * 多条件分页获取数据（分页插件）
     *
     * @param obj             t
     * @param currentPage     第page页
     * @param pageSize        每页显示条数
     * @param tableColumnName 表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findPageListWithMySQLDialect(@Param("obj") T obj, Integer currentPage, Integer pageSize, String... tableColumnName) {
        return findPageListWithColumns(obj, currentPage, pageSize, tableColumnName);
    }

    /**
     * find page list.
     *
     * @param obj         the obj
     * @param currentPage the current page
     * @param pageSize    the page size
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findPageList(@Param("obj") T obj, Integer currentPage, Integer pageSize) {
        return findPageListWithColumns(obj, currentPage, pageSize);
    }

    /**
     * Find page i page.
     *
     * @param obj         the obj
     * @param currentPage the current page
     * @param pageSize    the page size
     * @return the i page
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default IPage<T> findPage(@Param("obj") T obj, Integer currentPage, Integer pageSize) {
        // Unlike findPageList, this returns the page object, and it also runs the total-count
        // query.
        QueryWrapper<T> wrapper = BaseMapperHelper.getQueryWrapper(obj);
        return findPage(currentPage, pageSize, wrapper);
    }

    /**
     * 默认多条件分页获取数据，sqlEnum不再使用
     *
     * @param obj         泛型对象
     * @param currentPage 当前页数
     * @param pageSize    每页显示条数
     * @param sqlEnum     the sql enum
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findPageList(@Param("obj") T obj, Integer currentPage, Integer pageSize, SqlEnum sqlEnum) {
        // sqlEnum is ignored.
        return findPageList(obj, currentPage, pageSize);
    }

    /**
     * 多条件分页获取数据（分页插件）
     *
     * @param obj             泛型对象
     * @param currentPage     当前页数
     * @param pageSize        每页显示条数
     * @param tableColumnName 字段名列表，支持多表字段
     * @return list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findPageListWithColumns(@Param("obj") T obj, Integer currentPage, Integer pageSize, String... tableColumnName) {
        QueryWrapper<T> wrapper = BaseMapperHelper.getQueryWrapper(obj, tableColumnName);
        return findWithPage(currentPage, pageSize, wrapper);
    }

    /**
     * 多条件分页获取数据（分页插件），sqlEnum不再使用
     *
     * @param obj             泛型对象
     * @param currentPage     当前页数
     * @param pageSize        每页显示条数
     * @param sqlEnum         the sql enum
     * @param tableColumnName 字段名列表，支持多表字段
     * @return list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findPageListWithColumns(@Param("obj") T obj, Integer currentPage, Integer pageSize, SqlEnum sqlEnum, String... tableColumnName) {
        return findPageListWithColumns(obj, currentPage, pageSize, tableColumnName);
    }

    /**
     * 无条件不分页获取所有数据
     *
     * @return the list
     */
    default List<T> findAll() {
        // Only rows with dr = 0, with no limit, so every non-deleted row is loaded.
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>();
        wrapper.eq("dr", 0);
        return selectList(wrapper);
    }

    /**
     * 无条件不分页获取所有数据
     *
     * @param aClass 泛型
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "findAll()")
    default List<T> findAll(Class<T> aClass) {
        return findAll();
    }

    /**
     * 无条件不分页获取所有数据
     *
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表 )
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<T> findAllWithColumns(String... tableColumnName) {
        CustomQueryWrapper<T> wrapper = new CustomQueryWrapper<>(currentModelClass());
        wrapper.eq("dr", 0);
        BaseMapperHelper.setSelectColumns(wrapper,tableColumnName);
        return selectList(wrapper);
    }

    /**
     * 无条件不分页获取所有数据
     *
     * @param aClass         the a class
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表 )
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<T> findAllWithColumns(Class<T> aClass, String... tableColumnName) {
        return findAllWithColumns(tableColumnName);
    }

    /**
     * 无条件不分页获取所有数据带排序
     *
     * @param sqlOrderBys     排序列表
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表  )
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<T> findAllWithOrderBy(List<SqlOrderBy> sqlOrderBys, String... tableColumnName) {
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>(currentModelClass());
        BaseMapperHelper.setSelectColumns(wrapper,tableColumnName);
        BaseMapperHelper.parseOrderBy(wrapper, sqlOrderBys);
        wrapper.eq("dr", 0);
        return selectList(wrapper);
    }

    /**
     * 无条件不分页获取所有数据带排序
     *
     * @param aClass         the a class
     * @param sqlOrderBys     排序列表
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表  )
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectList(wrapper)")
    default List<T> findAllWithOrderBy(Class<T> aClass, List<SqlOrderBy> sqlOrderBys, String... tableColumnName) {
        return findAllWithOrderBy(sqlOrderBys, tableColumnName);
    }

    /**
     * 无条件分页获取所有数据
     *
     * @param currentPage 当前页数
     * @param pageSize    每页显示条数
     * @return warn :没有排序
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPage(Integer currentPage, Integer pageSize) {
        // No order is set, so the row order across pages is left to the database.
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>();
        wrapper.eq("dr", 0);
        return findWithPage(currentPage, pageSize, wrapper);
    }

    /**
     * 无条件分页获取所有数据
     *
     * @param aClass      the a class
     * @param currentPage 当前页数
     * @param pageSize    每页显示条数
     * @return warn :没有排序 list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPage(Class<T> aClass, Integer currentPage, Integer pageSize) {
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>();
        wrapper.eq("dr", 0);
        return findWithPage(currentPage, pageSize, wrapper);
    }

    /**
     * 无条件分页获取所有数据
     *
     * @param currentPage     当前页数
     * @param pageSize        每页显示条数
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表  )
     * @return warn :没有排序 list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPage(Integer currentPage, Integer pageSize, String... tableColumnName) {
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>(currentModelClass());
        BaseMapperHelper.setSelectColumns(wrapper, tableColumnName);
        wrapper.eq("dr", 0);
        return findWithPage(currentPage, pageSize, wrapper);
    }

    /**
     * 通用获取分页，以wrapper为搜索条件，不查询总数
     *
     * @param currentPage 当前页
     * @param pageSize    每页条数
     * @param wrapper     配置好的查询条件
     * @return 分页后的对象 s. list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findWithPage(Integer currentPage, Integer pageSize, QueryWrapper<T> wrapper) {
        // A null page defaults to 1 and a null size to 10; e.g. page 3 of size 20 reads rows 41 to
        // 60. false turns off the total-count query, so only the records are returned.
        Page<T> page = new Page<>(ObjectUtil.defaultIfNull(currentPage, 1), ObjectUtil.defaultIfNull(pageSize, 10), false);
        BaseMapperHelper.checkWhereCondition(wrapper);
        IPage<T> result = selectPage(page, wrapper);
        return result.getRecords();
    }

    /**
     * 通用获取分页，以wrapper为搜索条件
     *
     * @param currentPage 当前页
     * @param pageSize    每页条数
     * @param wrapper     配置好的查询条件
     * @return 分页后的对象 s.
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default IPage<T> findPage(Integer currentPage, Integer pageSize, QueryWrapper<T> wrapper) {
        // Same defaults as findWithPage, but the total count is also queried and carried on the
        // returned page.
        Page<T> page = new Page<>(ObjectUtil.defaultIfNull(currentPage, 1), ObjectUtil.defaultIfNull(pageSize, 10));
        BaseMapperHelper.checkWhereCondition(wrapper);
        IPage<T> result = selectPage(page, wrapper);
        return result;
    }

    /**
     * 无条件分页获取所有数据
     *
     * @param aClass          the a class
     * @param currentPage     当前页数
     * @param pageSize        每页显示条数
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表  )
     * @return warn :没有排序 list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPage(Class<T> aClass, Integer currentPage, Integer pageSize, String... tableColumnName) {
        return findAllWithPage(currentPage, pageSize, tableColumnName);
    }

    /**
     * 无条件分页获取所有数据带排序
     *
     * @param aClass          the a class
     * @param sqlOrderBys     排序列表
     * @param currentPage     当前页数
     * @param pageSize        每页显示条数
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表  )
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPageAndOrderBy(@Nullable Class<T> aClass, List<SqlOrderBy> sqlOrderBys, Integer currentPage, Integer pageSize, String... tableColumnName) {
        return findAllWithPageAndOrderBy(sqlOrderBys, currentPage, pageSize, tableColumnName);
    }

    /**
     * 无条件分页获取所有数据，sqlEnum不再使用
     *
     * @param aClass          the a class
     * @param currentPage     the current page
     * @param pageSize        the page size
     * @param sqlEnum         the sql enum
     * @param tableColumnName the table column name
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPageAndSQLDialect(@Nullable Class<T> aClass, Integer currentPage, Integer pageSize, SqlEnum sqlEnum, String... tableColumnName) {
        // sqlEnum and aClass are ignored.
        return findAllWithPage(currentPage, pageSize, tableColumnName);
    }

    /**
     * 无条件分页获取所有数据带排序
     *
     * @param sqlOrderBys     排序列表
     * @param currentPage     当前页数
     * @param pageSize        每页显示条数
     * @param tableColumnName 字段名称(表字段名再后台controller或后台service指定字段，不可控，不被页面传递的字段列表  )
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPageAndOrderBy(List<SqlOrderBy> sqlOrderBys, Integer currentPage, Integer pageSize, String... tableColumnName) {
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>(currentModelClass());
        BaseMapperHelper.parseOrderBy(wrapper, sqlOrderBys);
        BaseMapperHelper.setSelectColumns(wrapper, tableColumnName);
        wrapper.eq("dr", 0);
        return findWithPage(currentPage, pageSize, wrapper);
    }

    /**
     * 无条件分页获取所有数据带排序，sqlEnum不再使用
     *
     * @param aClass          t
     * @param sqlOrderBys     list
     * @param currentPage     the current page
     * @param pageSize        the page size
     * @param sqlEnum         the sql enum
     * @param tableColumnName the table column name
     * @return the list
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectPage(page, wrapper)")
    default List<T> findAllWithPageAndSQLDialectAndOrderBy(@Nullable Class<T> aClass, List<SqlOrderBy> sqlOrderBys, Integer currentPage, Integer pageSize, @Nullable SqlEnum sqlEnum, String... tableColumnName) {
        return findAllWithPageAndOrderBy(sqlOrderBys, currentPage, pageSize, tableColumnName);
    }

    /**
     * 无条件获取总量
     *
     * @return the int
     */
    default int count() {
        // Counts only rows with dr = 0.
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>();
        wrapper.eq("dr", 0);
        return count(wrapper);
    }

    /**
     * 无条件获取总量
     *
     * @param aClass aClass
     * @return the int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectCount(wrapper)")
    default int count(@Nullable Class<T> aClass) {
        return count();
    }

    /**
     * 条件查询总量
     *
     * @param obj t
     * @return count int
     */
    @Deprecated
    @DeprecatedDescForJDK8(since = "1.2.0",replaceBy = "selectCount(wrapper)")
    default int countCondition(T obj) {
        // obj is the wrapper's entity, with its sql filters added on top, and the result must pass
        // checkWhereCondition.
        QueryWrapper<T> wrapper = new CustomQueryWrapper<>(obj);
        BaseMapperHelper.parseSqlFilter(wrapper, obj.getSqlFilters());
        BaseMapperHelper.checkWhereCondition(wrapper);
        return count(wrapper);
    }

    /**
     * 判断是否存在符合条件的数据
     *
     * @param obj the obj
     * @return boolean boolean
     */
    default boolean exist(T obj) {
        // Goes through countCondition, so obj is subject to the same where-condition check.
        int count = countCondition(obj);
        return count > 0;
    }

    /**
     * Count int.
     *
     * @param wrapper 查询条件
     * @return the int
     */
    default int count(QueryWrapper<T> wrapper) {
        Integer result = selectCount(wrapper);
        // A null result from selectCount is reported as 0.
        return null == result ? 0 : result;
    }

    /**
     * 判断是否存在
     *
     * @param queryWrapper the queryWrapper
     * @return boolean
     */
    default boolean exist(Wrapper<T> queryWrapper) {
        Integer count = selectCount(queryWrapper);
        // A null count is treated as no matching row.
        return null == count ? false : count > 0;
    }
}
