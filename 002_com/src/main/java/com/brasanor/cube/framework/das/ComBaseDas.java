/*
 * Generic data access for one entity type T, wrapping its BaseMapper and an optional cache keyed
 * by primary id and by a logic or sharding value of type P. Reads by id or logic value try the
 * cache first and fall back to the mapper. A hit is stored; a miss is stored as a placeholder
 * entity whose id is EMPTY_ID, for 60 seconds. Updates and deletes write through the mapper and
 * then evict id entries, logic entries, and entries named by an "id in" SqlFilter. Subclasses
 * supply the cache service, a name-to-mapper map and a version string that prefixes every cache
 * key. The mapper is looked up by the entity's simple name and kept after the first success.
 */
package com.brasanor.cube.framework.das;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.CustomTableInfo;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.ExtQueryChainWrapper;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.brasanor.annotation.LogicColumn;
import com.brasanor.eo.BaseEo;
import com.brasanor.eo.SqlFilter;
import com.brasanor.exceptions.BizException;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.ds.BaseEoUtil;
import com.brasanor.huieryun.ds.BaseMapper;
import com.brasanor.huieryun.ds.CamelToUnderline;
import com.brasanor.huieryun.util.EoUtil;
import com.brasanor.util.ParamConverter;
import com.github.pagehelper.PageInfo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Id;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.ibatis.logging.Log;
import org.apache.ibatis.logging.LogFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// @formatter:off

/**
 * 本类作为公共BASE模块使用
 * com.brasanor.cube.framework.das.ComBaseDas
 */
public abstract class ComBaseDas<T extends BaseEo, P>{
    /**
     * Id written into placeholder entities cached after a database miss. selectByPrimaryKey and
     * selectByLogicKey turn any cached record carrying this id into null without querying again.
     */
    private static final Long EMPTY_ID = -9999L;
    /**
     * Lifetime in seconds of a cached miss, so an absent id or logic value is remembered for at
     * most this long before the database is consulted again.
     */
    private static final Integer EMPTY_CACHE_SECONDS = 60;
    /**
     * Public and mutable statics used wherever a page number or page size argument is null or
     * omitted; changing them affects every subclass.
     */
    public static Integer DEFAULT_PAGE_NUMBER = 1;
    public static Integer DEFAULT_PAGE_SIZE = 10;
    /**
     * Property names that isOnlyShardingColumnByFeild leaves out when collecting populated
     * properties, so a value in any of them never stops a record from counting as a
     * sharding-column-only query.
     */
    private static final Set<String> IGNORE_SHARDING_FIELDS = new HashSet<>(Arrays.asList("dr", "serialVersionUID", "logger", "mapColumns",
        "mapId", "sqlFilters","EO_ATTRIBUTE", "TAB_COLUMN", "orderByDesc", "orderBy", "sqlOrderBys"));
    private static final Logger LOGGER = LoggerFactory.getLogger(ComBaseDas.class);
    /**
     * Named after the concrete subclass and handed to SqlHelper.getObject when getOne runs without
     * throwing on several rows.
     */
    protected Log ibatisLog = LogFactory.getLog(this.getClass());
    /**
     * Shared by every subclass. Maps an entity class name to whether its table metadata names a
     * sharding or logic column, and is filled lazily by isExistLogicColumnOrShardingColumn.
     */
    private static final Map<String, Boolean> LOGIC_OR_SHARDING_COLUMN_EOS = new HashMap(); // 多线程访问
    /**
     * Read once when the class loads and true unless the property says otherwise; isUseCache
     * combines it with the per-instance entityUnderControl flag.
     */
    private static final boolean USE_CACHE = Boolean.parseBoolean(System.getProperty("cube.combasedas.usecache", "true"));
    /**
     * When true, count and exist let mapper exceptions propagate instead of logging them and
     * returning -1 or true.
     */
    private static final boolean RETHROW_EXCEPTION = Boolean.parseBoolean(System.getProperty("cube.combasedas.rethrow", "false"));
    /**
     * When true, logic and sharding values are also read from and written to the entity's
     * extFields using table metadata (getLogicKeyByMeta, getFieldValue, setLogicKey,
     * isOnlyShardingColumnByFeild). Otherwise only reflected fields and SqlFilters are used.
     */
    private static final boolean USE_META = Boolean.parseBoolean(System.getProperty("cube.meta.ext.enabled", "false")); // 使用元数据方式处理分表字段
    /**
     * Per-instance switch; while true, isUseCache is false, so every read and eviction in this
     * class skips the cache.
     */
    private boolean entityUnderControl = false;
    /**
     * Null until getMapper first resolves it, then reused for the life of this instance.
     */
    private BaseMapper<T> baseMapper;

    /**
     * 获取缓存服务对象
     *
     */
    abstract protected ICacheService getCacheService();

    /**
     * 获取当前操作对象所对应Mapper对象
     *
     */
    protected abstract Map<String, BaseMapper> getMappers();

    /**
     * 获取业务版本号
     *
     */
    protected abstract String getVersion();

    /**
     * 查询实体对象列表，常用于常规分页查询
     *
     * @param record 实体对象，根据注解的不同，可当做查询条件
     */
    public List<T> select(T record) {
        // Any mapper exception is logged and swallowed, so callers get null rather than an empty
        // list on failure and must check for it.
        try {
            return getMapper().findList(record);
        } catch (Exception e) {
            LOGGER.error("查询列表出错", e);
        }

        return null;
    }

    /**
     * 查询实体对象列表，常用于常规分页查询
     *
     * @param record      实体对象，根据注解的不同，可当做查询条件
     * @param currentPage 当前页
     * @param pageSize    每页显示条数
     */
    public List<T> select(T record, Integer currentPage, Integer pageSize) {
        // Only null arguments fall back to page 1 and size 10; zero or negative values reach the
        // mapper unchanged.
        currentPage = null == currentPage ? DEFAULT_PAGE_NUMBER : currentPage;
        pageSize = null == pageSize ? DEFAULT_PAGE_SIZE : pageSize;
        // Same contract as select(T): a mapper failure is logged and null is returned.
        try {
            return getMapper().findPageList(record, currentPage, pageSize);
        } catch (Exception e) {
            LOGGER.error("查询列表出错", e);
        }

        return null;
    }

    /**
     * With true the call goes through select(T), which turns exceptions into null; with false the
     * mapper is called directly and exceptions reach the caller.
     */
    public List<T> select(T record, boolean cacheable){
        if (cacheable){
            return select(record);
        }else{
            return getMapper().findList(record);
        }

    }
    /**
     * 查询实体对象列表，常用于常规分页查询
     *
     * @param record      实体对象，根据注解的不同，可当做查询条件
     * @param columnNames 要查询的字段
     */
    public List<T> selectWithColumn(T record, String... columnNames) {
        // Passed straight to the mapper with the column names as given; exceptions are not caught
        // here.
        return getMapper().findListColumn(record, columnNames);
    }

    /**
     * 查询实体对象列表，常用于常规分页查询
     *
     * @param record      实体对象，根据注解的不同，可当做查询条件
     * @param pageNum     当前页
     * @param pageSize    每页显示条数
     * @param columnNames 要查询的字段
     */
    public List<T> selectLimitSizeWithColumn(T record, Integer pageNum, Integer pageSize, String... columnNames) {
        // Unlike the other paged selects, null page arguments are not defaulted here before
        // reaching the mapper.
        return getMapper().findPageListWithColumns(record, pageNum, pageSize, columnNames);
    }

    /**
     * 查询实体对象列表(带分页)，常用于常规分页查询
     *
     * @param record      实体对象，根据注解的不同，可当做查询条件
     * @param currentPage 当前页
     * @param pageSize    每页显示条数
     */
    public PageInfo<T> selectPage(T record, Integer currentPage, Integer pageSize) {
        currentPage = null == currentPage ? DEFAULT_PAGE_NUMBER : currentPage;
        pageSize = null == pageSize ? DEFAULT_PAGE_SIZE : pageSize;
        // The mapper returns an IPage; its records, total and page count are copied into a
        // PageHelper PageInfo together with the requested or defaulted page number and size. For
        // example, 23 matching rows at size 10 report 3 pages.
        IPage<T> page = getMapper().findPage(record, currentPage, pageSize);

        PageInfo<T> pageInfo = new PageInfo<T>(page.getRecords());
        pageInfo.setPageNum(currentPage);
        pageInfo.setPageSize(pageSize);
        // IPage reports the page count as a long; it is narrowed to int for PageInfo.
        pageInfo.setPages((int) page.getPages());
        pageInfo.setTotal(page.getTotal());

        return pageInfo;
    }

    /**
     * 查询实体对象列表，常用于常规分页查询
     *
     * @param record 实体对象，根据注解的不同，可当做查询条件
     */
    public List<T> selectList(T record) {
        // Always the first page of DEFAULT_PAGE_SIZE rows, not every matching row.
        return selectList(record, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE);
    }

    /**
     * 查询实体对象列表，常用于常规分页查询
     *
     * @param record      实体对象，根据注解的不同，可当做查询条件
     * @param currentPage 当前页
     * @param pageSize    每页显示条数
     */
    public List<T> selectList(T record, Integer currentPage, Integer pageSize) {
        return selectList(record, currentPage, pageSize, false);
    }

    /**
     * 查询实体对象列表，常用于常规分页查询
     *
     * @param record          实体对象，根据注解的不同，可当做查询条件
     * @param currentPage     当前页
     * @param pageSize        每页显示条数
     * @param selectWithCount 是否同时查询总数
     */

    private List<T> selectList(T record, Integer currentPage, Integer pageSize, boolean selectWithCount) {
        // Defaults are applied as in select(T,Integer,Integer), but mapper exceptions propagate
        // here rather than turning into null.
        currentPage = null == currentPage ? DEFAULT_PAGE_NUMBER : currentPage;
        pageSize = null == pageSize ? DEFAULT_PAGE_SIZE : pageSize;
        List<T> list = getMapper().findPageList(record, currentPage, pageSize);

        return list;
    }

    /**
     * 查询实体对象列表(带分页)，常用于常规分页查询
     *
     * @param record      实体对象，根据注解的不同，可当做查询条件
     * @param currentPage 当前页
     * @param pageSize    每页显示条数
     */
    public PageInfo<T> selectPage(T record, Integer currentPage, Integer pageSize, Boolean cacheable) {

        return this.selectPage(record, currentPage, pageSize);
    }

    public PageInfo<T> selectPage(T record) {
        // Uses the default first page and page size.
        return this.selectPage(record, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE);
    }

    public PageInfo<T> selectPage(T record, Boolean cacheable) {
        // Null and false fall through to the four-argument overload, which delegates to the same
        // three-argument selectPage as the true branch.
        if (cacheable != null && cacheable) {
            return this.selectPage(record, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE);
        }
        return selectPage(record, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE, cacheable);
    }

    /**
     * 通过主键进行查询
     * <p>
     * 从缓存获取数据，查询id，如果缓存没有对应值，从数据库获取，更新缓存，数据库也没有，更新空缓存
     *
     * @param key 主键
     */
    public T selectByPrimaryKey(Long key) {
        // Read-through flow: try the cache, then the database, then remember either the row or the
        // fact that it is absent.
        if (isUseCache()) {
            // Key is getCachePre() plus the id. For example, entity OrderEo with version "v1" and
            // id 42 gives "OrderEov142".
            T record = getCacheByKey(key);
            if (record != null) {
                // A placeholder hit means the id was recently found absent, so null is returned
                // without a database query.
                return EMPTY_ID.equals(record.getId()) ? null : record;
            }

            // 取不到数据，从数据库中查询
            record = getMapper().findById(key);
            if (record != null) {
                // A found row is cached under its id with no lifetime argument passed to the cache
                // service.
                addCache(record, key);
            } else {
                // The miss is remembered for EMPTY_CACHE_SECONDS, so repeated lookups of a missing
                // id stay off the database for that time.
                addEmptyCache(key);
            }

            return record;
        } else {
            // With caching off, each call queries the database.
            return getMapper().findById(key);
        }
    }

    /**
     * 通过主键进行查询
     * <p>
     * 在缓存不使用的情况下，直接查询数据库
     *
     * @param key 主键
     */
    public T selectByPrimaryKeyWithoutCache(Long key) {
        // Skips reading and writing the cache even when caching is enabled.
        return getMapper().findById(key);
    }

    /**
     * 通过唯一标示进行查询
     * <p>
     * 从缓存获取数据，查询logic，如果缓存没有对应值，从数据库获取，更新缓存，
     * 数据库也没有，更新空缓存，然后直接返回null
     *
     * @param key 主键
     */
    public T selectByLogicKey(P key) {
        // The whole flow is wrapped, so a failure in the cache service, reflection or mapper is
        // logged and becomes null, indistinguishable from "not found".
        try {
            T returnRecord;
            if (isUseCache()) {
                // Logic entries live under getLogicCachePre(), whose "_LOGIC_" part keeps them
                // apart from id entries even when a logic value looks like an id.
                returnRecord = getCacheByLogicKey(key);
                if (returnRecord != null) {
                    if (EMPTY_ID.equals(returnRecord.getId())) {
                        return null;
                    } else {
                        return returnRecord;
                    }
                }

                // 缓存未命中，从数据库取数
                T record = setLogicKey(key);
                // setLogicKey returns null when the key is null or the entity has no field or
                // metadata column to hold it; then nothing is queried or cached and null is
                // returned.
                if (record != null) {
                    // The probe entity has only the logic or sharding value set, so that value
                    // alone is the query condition.
                    returnRecord = getMapper().find(record);

                    if (returnRecord != null) {
                        addLogicCache(returnRecord, key);
                    } else {
                        // Absence is remembered under the logic key for EMPTY_CACHE_SECONDS,
                        // mirroring the id path.
                        addLogicEmptyCache(key, EMPTY_CACHE_SECONDS);
                    }
                }
            } else {
                // 缓存未被使用，从数据库取数
                T record = setLogicKey(key);
                // Same probe construction as the cached branch; a null probe gives null.
                if (record != null) {
                    returnRecord = getMapper().find(record);
                } else {
                    returnRecord = null;
                }
            }
            return returnRecord;
        } catch (Exception e) {
            LOGGER.error("根据逻辑主键查询出错", e);
            return null;
        }
    }

    /**
     * 通过唯一标示进行查询
     * <p>
     * 在缓存不使用的情况下，直接查询数据库
     *
     * @param key 主键
     */
    public T selectByLogicKeyWithoutCache(P key) {
        // Builds the same probe as selectByLogicKey, and any failure is logged and returned as
        // null.
        try {
            T returnRecord;
            T record = setLogicKey(key);
            if (record != null) {
                returnRecord = getMapper().find(record);
            } else {
                returnRecord = null;
            }

            return returnRecord;
        } catch (Exception e) {
            LOGGER.error("根据逻辑主键查询出错", e);
            return null;
        }
    }

    /**
     * 根据条件查询一条数据
     *
     * @param record 实体对象，根据注解的不同，可当做查询条件
     */
    public T selectOne(T record) {
        T returnRecod;
        // Name of the table's sharding column from its metadata, or null when the table has none.
        String shardingProperty = getShardingProperties(record.getClass());
        // The special path applies only when the single populated property across fields, metadata
        // extFields and SqlFilter values is the sharding column.
        if(StrUtil.isNotBlank(shardingProperty) && isOnlyShardingColumnQueryEo(record, shardingProperty)){
            // May hold several values, because a comma-separated string filter is split into one
            // value per part.
            Set<P> logicKeys = getLogicKey(record);
            // Exactly one value is routed through the cached logic lookup. For example, a record
            // with only its sharding field "code" set to "A1" becomes selectByLogicKey("A1").
            if(CollectionUtils.isNotEmpty(logicKeys) && logicKeys.size()==1){
                LOGGER.info("only exist shardingColumn value && logicKey.size == 1, so replace selectOne by SelectByLogicKey");
                returnRecod = selectByLogicKey(logicKeys.iterator().next());
            }else{
                // Reached when the sharding value expands to zero or several values, such as a
                // filter of "A1,A2"; the query then goes to the mapper without the cache.
                LOGGER.error("请注意这里，存在逻辑主键且唯一有值，不应该走这个查询，{}", logicKeys);
                returnRecod = getMapper().find(record);
            }
        }else{
            // Every other shape of record queries the database directly without using the cache.
            returnRecod = getMapper().find(record);
        }
        return returnRecod;
    }
    /**
     * 根据几个主键ID查询
     *
     * @param ids 主键ID集合
     */
    public List<T> selectByIds(List<Long> ids) {
        // Goes straight to the mapper; the id cache is neither read nor filled.
        return getMapper().selectBatchIds(ids);
    }

    /**
     * 根据条件进行数量查询
     *
     * @param record 实体对象，根据注解的不同，可当做查询条件
     */
    public int count(T record) {
        try {
            // Counts rows matching the record's fields and filters, without using the cache.
            return getMapper().countCondition(record);
        } catch (Exception e) {
            // The flag is read once at class load, so switching between rethrow and log-and-return
            // needs a restart.
            if (RETHROW_EXCEPTION) {
                throw e;
            }

            LOGGER.error("查询计数出错", e);
        }

        // -1 reports a swallowed failure, so callers must tell it apart from a real count of 0.
        return -1;
    }

    /**
     * 根据内部数据和已存储数据外键,判断是否存在
     *
     * @param record 实体对象
     */
    public boolean exist(T record) {
        // Asks the mapper whether a matching row exists, without using the cache.
        try {
            return getMapper().exist(record);
        } catch (Exception e) {
            if (RETHROW_EXCEPTION) {
                throw e;
            }

            LOGGER.error("查询计数出错", e);
        }
        // A swallowed failure reports true, so callers act as if the record exists.
        return true;
    }

    /**
     * 插入一条数据
     *
     * @param record 实体对象，需要根据需求，对其中不能为空的属性进行赋值
     */
    public int insert(T record) {
        // The row is written before any eviction, so cache entries are removed only after the
        // insert succeeds.
        int effectRow = getMapper().insert(record);
        if (isUseCache()) {
            // 冗余删除原来的缓存，主要出现在调用了set方法时，主键、逻辑主键已经发生了变化，而对象本身并没有处理缓存
            try {
                // The id entry is evicted only when the record already carries an id; getId then
                // yields a one-element set.
                if (record.getId() != null) {
                    removeCache(getId(record));
                }
                // When the record has no logic value, this may read the cached or stored row by id
                // to find one, which is why it sits inside the try.
                removeLogicCache(record); // 本方法也实现了将主键、逻辑主键缓存的删除
            } catch (Exception e) {
                // 逻辑主键为空时可能触发从数据库反查，可能会抛异常
                LOGGER.error("inset 操作时，提前删除两种键缓存失败", e);
            }
        }
        return effectRow;
    }

    /**
     * 根据数据主键更新表中内容
     *
     * @param record 实体对象，需要根据需求，对其中不能为空的属性进行赋值
     */
    public int update(T record) {
        // The update runs first; the three evictions then clear logic entries, the id entry and
        // id-prefixed entries named by logic values or id-in filters.
        int effectRows = getMapper().update(record);
        if (isUseCache()) {
            // Runs before removeCache, so processLogicColumns can still read the cached row by id
            // to find old logic values instead of going to the database.
            removeLogicCache(record);
            // getId falls back to the @Id field or an id SqlFilter when getId() is null, so
            // filter-only updates still evict their rows.
            removeCache(getId(record));
            // Also deletes id-prefixed keys built from logic values and from any "id in" filter on
            // the record.
            removeCacheByExample(record);
        }

        return effectRows;
    }

    /**
     * Evicts the logic entries for one record; classes whose metadata names no logic or sharding
     * column are skipped without reflection.
     */
    public void removeLogicCache(T record) {
        if (!isUseCache()) return;
        if (record != null) {
            // The answer is stored per class name, so the metadata is examined only once per
            // entity class.
            Boolean result = isExistLogicColumnOrShardingColumn(record.getClass());
            if (result) {
                Set<P> logicColumns = getLogicKey(record);
                if (CollectionUtils.isEmpty(logicColumns)) { //反查下数据库 (防止update的时候原8标位置没更新到值,但数据库中存在)
                    // Tries the cached row by id, then selectByPrimaryKey. The second step can
                    // itself put the row or a placeholder into the id cache before removeCache
                    // runs.
                    logicColumns = processLogicColumns(record, logicColumns);
                }
                // A null set from the fallback makes this do nothing.
                removeLogicCache(record, logicColumns);
            }
        }
    }

    /**
     * 根据数据主键更新表中内容
     *
     * @param record 实体对象，需要根据需求，对其中不能为空的属性进行赋值
     */
    public int updateSelective(T record) {
        // Follows the same eviction order as update; eviction failures here reach the caller.
        int effectRows = getMapper().updateSelective(record);
        if (isUseCache()) {
            removeLogicCache(record);
            removeCache(getId(record));
            removeCacheByExample(record);
        }

        return effectRows;
    }

    /**
     * 更新非空字段
     *
     * @param record 实体对象，需要根据需求，对其中不能为空的属性进行赋值，以及sql condition
     * @return 影响行数
     */
    public int updateSelectiveSqlFilter(T record) {
        // The mapper applies the record's SqlFilters as the update condition; eviction errors are
        // logged, so a successful update is still reported.
        int effectRows = getMapper().updateSelectiveSqlFilter(record);
        if (isUseCache()) {
            try {
                // 冗余删除原来的缓存，主要出现在调用了set方法时，主键、逻辑主键已经发生了变化，而对象本身并没有处理缓存
                removeLogicCache(record);
                // An id filter string with a part that is not a number makes getId throw
                // NumberFormatException, which is caught and logged below.
                removeCache(getId(record));
                removeCacheByExample(record);
            } catch (Exception e) {
                LOGGER.error("updateSelectiveSqlFilter 移除记录 {} 缓存失败" ,record,e);
            }
        }
        return effectRows;
    }


    /**
     * 根据数据主键删除表中内容
     *
     * @param record 实体对象，对其中属性进行赋值作为更新的条件
     */
    public void delete(T record) {
        /* 物理删除 先查后删 */
        deleteByExample(record, false);
    }

    /**
     * 根据数据主键逻辑删除表中内容
     *
     * @param record 实体对象，对其中属性进行赋值作为更新的条件
     */
    public void logicDelete(T record) {
        /* 逻辑删除 先查后删 */
        deleteByExample(record, true);
        // deleteByExample has already evicted every matched row; these calls also clear entries
        // keyed by the example's own id, logic values and filters.
        removeLogicCache(record);
        removeCache(getId(record)); // 删除仅包含主键的缓存
        removeCacheByExample(record); // 删除查询列表缓存
    }

    /**
     * 根据主键删除表中内容
     *  @param id
     */
    public void deleteById(Long id) {
        // Loaded before deleting so its logic values can be evicted. This lookup may use the cache
        // and may store a placeholder if the id is absent.
        T record = selectByPrimaryKey(id);//先查询
        // The delete runs before any eviction, so a failure here leaves the cache untouched.
        getMapper().deleteById(id);
        // record is null when no row exists; removeLogicCache and removeCacheByExample both do
        // nothing for null.
        removeLogicCache(record);
        // Also clears any placeholder the lookup above may have stored under this id.
        removeCache(id); // 删除仅包含主键的缓存
        removeCacheByExample(record); // 删除查询列表缓存

    }

    /**
     * 逻辑删除
     *
     * @param id
     */
    public void logicDeleteById(Long id) {
        // Unlike deleteById, eviction happens before the logical delete, so a concurrent read
        // between the two steps can cache the still-present row.
        T record = selectByPrimaryKey(id);
        removeLogicCache(record);
        removeCache(id); // 删除仅包含主键的缓存
        removeCacheByExample(record); // 删除查询列表缓存

        getMapper().deleteLogicById(id);
    }

    /**
     * 逻辑批量删除
     *
     * @param ids
     */
    public int logicDeleteByIds(List<Long> ids) {
        // Rows are loaded first so their logic values are known for eviction; if none match,
        // nothing is deleted and 0 is returned.
        List<T> records = getMapper().selectBatchIds(ids);
        if(CollectionUtils.isEmpty(records) ){
            return 0;
        }

        // Every id passed in reaches the mapper, including ids for which no row was loaded.
        int effects = getMapper().deleteLogicBatchIds(ids.toArray(new Long[0]));

        // Each loaded row is evicted by id, by logic values and by its filters; ids with no loaded
        // row get no eviction here.
        for(T record : records) {
            Set<P> logicColumns = getLogicKey(record);
            if (CollectionUtils.isEmpty(logicColumns)) { //反查下数据库 (防止update的时候原8标位置没更新到值,但数据库中存在)
                // Fills in logic values from the cached or stored row when the loaded record
                // carries none.
                logicColumns = processLogicColumns(record, logicColumns);
            }
            // getId returns a set, and removeCache deletes every element of it in one call.
            removeCache(this.getId(record)); // 删除仅包含主键的缓存
            removeLogicCache(record, logicColumns);
            removeCacheByExample(record); // 删除查询列表缓存
        }
        return effects;
    }

    /**
     * 逻辑删除
     *
     * @param example
     */
    public void logicDeleteByExample(T example) {
        // Logically deletes and evicts each matched row; unlike logicDelete, it does not also
        // evict by the example's own values.
        deleteByExample(example, true);
    }

    /**
     * 物理删除
     *
     * @param example
     */
    public void deleteByExample(T example) {
        deleteByExample(example, false);
    }

    /**
     * 通用删除
     *
     * @param record
     */
    private int deleteByExample(T record, Boolean isLogicDelete) {
        // Compared with a fresh instance of the record's class using BaseEo's equals; an equal
        // record is treated as carrying no condition, and 0 is returned before any query.
        T t = (T) BaseEo.newInstance(record.getClass());
        // 如果没有传递任何参数，直接返回，防止误删
        if (t.equals(record)) {
            return 0;
        }

        // 请注意这里的删除，属于二次更新，性能不好，建议使用其他删除方法
        List<T> records = this.select(record);
        // select returns null on a mapper failure; isEmpty treats null as empty, so a failed query
        // deletes nothing and returns 0.
        if (CollectionUtils.isEmpty(records)) {
            return 0;
        }

        // 批量删除采用ids的方式进行
        List<Long> ids = getIds(records);
        // The delete runs by the ids just loaded rather than by the original condition, so only
        // rows that were read are affected.
        int effects;
        // Boxed flag; both private callers and all public wrappers pass a literal true or false.
        if (isLogicDelete)
            effects = getMapper().deleteLogicBatchIds(ids.toArray(new Long[0]));
        else
            effects = getMapper().deleteBatchIds(ids.toArray(new Long[0]));

        // Eviction runs after the delete, once per loaded row, using that row's own id and logic
        // values.
        for (T innerRecord : records) {
            Set<P> logicColumns = getLogicKey(innerRecord);
            if (CollectionUtils.isEmpty(logicColumns)) { //反查下数据库 (防止update的时候原8标位置没更新到值,但数据库中存在)
                logicColumns = processLogicColumns(innerRecord, logicColumns);
            }

            // One id-prefixed delete for each row's id set.
            removeCache(this.getId(innerRecord)); // 删除仅包含主键的缓存
            removeLogicCache(innerRecord, logicColumns);
            removeCacheByExample(innerRecord); // 删除查询列表缓存
        }

        return effects;
    }

    /**
     * 删除数据
     *
     * @param key
     */
    public void deleteByLogicKey(P key) {
        // Evicts the id-prefixed entry named by the logic value itself, the same key shape
        // removeCacheByExample builds from logic values.
        removeCache(key);
        // Probe entity carrying only the logic or sharding value, used both as delete condition
        // and for eviction.
        T record = setLogicKey(key);
        if (record != null) {
            // With caching on, the stored row is read first so its real id is known for eviction
            // after the delete. With caching off the evictions return early, so the read is
            // skipped.
            T dbRecord = isUseCache() ? getMapper().find(record) : null;
            getMapper().delete(record);
            removeLogicCache(record);
            // The stored row's id is used when it was found; otherwise the probe's own id is used,
            // which carries no value.
            removeCache(this.getId(dbRecord != null ? dbRecord : record)); // 删除仅包含主键的缓存
            removeCacheByExample(record); // 删除查询列表缓存
        } else {
            // Thrown when setLogicKey produced no probe (null key or no place to store it), after
            // the first eviction but before any delete.
            throw new BizException("500", "Eo未设置逻辑主键");
        }
    }

    /**
     * 删除数据
     *
     * @param key
     */
    public void logicDeleteByLogicKey(P key) {
        // Same sequence as deleteByLogicKey, with a logical delete in place of the physical one.
        removeCache(key);
        T record = setLogicKey(key);
        if (record != null) {
            // Read before the logical delete so the row's id is still available for eviction.
            T dbRecord = isUseCache() ? getMapper().find(record) : null;
            getMapper().deleteLogic(record);
            removeLogicCache(record);
            removeCache(this.getId(dbRecord != null ? dbRecord : record)); // 删除仅包含主键的缓存
            removeCacheByExample(record); // 删除查询列表缓存
        } else {
            throw new BizException("500", "Eo未设置逻辑主键");
        }
    }

    /**
     * 批量插入
     *
     * @param records
     */
    public int insertBatch(List<T> records) {
        // An empty list returns 0 without calling the mapper; a null list throws
        // NullPointerException here.
        if (records.isEmpty()) {
            return 0;
        }

        return getMapper().insertBatch(records);
    }

    /**
     * 批量更新
     *
     * @param records
     */
    public int updateBatchByIds(List<T> records) {
        // An empty list returns 0 without a mapper call; the mapper receives the list otherwise.
        if (records.isEmpty()) {
            return 0;
        }
        return getMapper().updateBatchByIds(records);
    }

    /**
     * Keeps input order and includes null ids as null elements.
     */
    public List<Long> getIds(List<T> tList) {
        List<Long> ids = new ArrayList<>();
        for (T t : tList) {
            ids.add(t.getId());
        }
        return ids;
    }

    /**
     * 批量插入,删除病插入 方法
     *
     * @param tList   待插入数据
     * @param example 删除条件
     * @return 执行个数
     */
    public int insertBatchByExample(List<T> tList, T example) {
        // Same guard as deleteByExample: an example equal to a fresh instance deletes and inserts
        // nothing.
        T t = (T) BaseEo.newInstance(example.getClass());
        // 如果没有传递任何参数，直接返回，防止误删
        if (t.equals(example)) {
            return 0;
        }

        // 批量插入个数Seize
        int effectRows = 0;
        // An empty insert list returns before the delete, so the rows matched by the example stay
        // in place.
        if (tList.isEmpty()) {
            return effectRows;
        }

        // 删除 example 对应的数据
        effectRows = deleteByExample(example, false);

        // The total adds the deleted count, the mapper's insert count and the list size. For
        // example, 2 deleted and 3 inserted with the mapper reporting 3 returns 2 + 3 + 3 = 8.
        effectRows += insertBatch(tList);
        effectRows += tList.size();
        return effectRows;
    }

    // ================================自定义扩展方法======================================

    /**
     * 返回该表下所在的所有数据
     *
     * @return
     */
    public List<T> selectAll() {
        // Loads every row through the mapper; nothing is cached.
        return getMapper().findAll();
    }


    /*************************************此方法建议使用原生mapper的selectBatchIds*****************************************/

    /**
     * 根据几个主键ID查询
     *
     * @param idList 主键ID集合
     */
    public List<T> listByIds(Collection<? extends Serializable> idList) {
        // Accepts any Serializable ids and bypasses the cache, like selectByIds.
        return getMapper().selectBatchIds(idList);
    }


    /**
     * @param columnMap 表字段 map 对象
     */
    public List<T> listByMap(Map<String, Object> columnMap) {
        // Map keys are table column names for MyBatis-Plus selectByMap; values are matched by
        // equality.
        return getMapper().selectByMap(columnMap);
    }


    public T getOne(Wrapper<T> queryWrapper) {
        // Defaults to the mapper's selectOne, which fails when more than one row matches.
        return getOne(queryWrapper, true);
    }


    public T getOne(Wrapper<T> queryWrapper, boolean throwEx) {
        // With throwEx the mapper's selectOne is used. Otherwise all matching rows are fetched and
        // SqlHelper.getObject returns the first, logging a warning when there are several.
        return throwEx ? getMapper().selectOne(queryWrapper) : SqlHelper.getObject(ibatisLog, getMapper().selectList(queryWrapper));
    }

    public int count() {
        // An empty wrapper adds no conditions, so every row is counted.
        return count(Wrappers.<T>emptyWrapper());
    }

    public int count(Wrapper<T> queryWrapper) {
        // SqlHelper.retCount converts the mapper's count to int, treating a null count as 0.
        return SqlHelper.retCount(getMapper().selectCount(queryWrapper));
    }


    public List<T> list(Wrapper<T> queryWrapper) {
        // Runs the wrapper as given; no cache involvement.
        return getMapper().selectList(queryWrapper);
    }

    /**
     * <p>
     * 查询所有 相当于 listByWrapper(Wrappers.<T>emptyWrapper())
     * </p>
     */
    public List<T> list() {
        return list(Wrappers.<T>emptyWrapper());
    }

    /**
     * 此方法为基类方法扩展,使用时请注意此方法结合 EO 的 Extension 可能存在的 SQL 注入风险风险
     */
    public ExtQueryChainWrapper<T> filter() {
        // Defaults to filtering on the dr column.
        return filter(true);
    }

    /**
     * 此方法为基类方法扩展,使用时请注意此方法结合 EO 的 Extension 可能存在的 SQL 注入风险
     *
     * @param isUseDr 是否使用 Dr 过滤
     */
    public ExtQueryChainWrapper<T> filter(boolean isUseDr) {
        // A new chain wrapper bound to this entity's mapper is built on every call.
        return new ExtQueryChainWrapper<T>(getMapper(), isUseDr);
    }

    // ============================ 请关注,以下几个方法不要随意更改 =====================

    /**
     * 获取Mapper
     */
    public BaseMapper<T> getMapper() {
        // Resolved once per instance; later calls reuse the stored mapper.
        if (baseMapper != null) {
            return baseMapper;
        }

        // Simple name of T, taken from the subclass's generic declaration.
        String tClassName = getTClassName();

        // First candidate removes the last "Eo" and lowercases the first letter, for example
        // "OrderItemEo" becomes "orderItemMapper".
        String firstSearchMapperName = StrUtil.lowerFirst(StrUtil.subBefore(tClassName, "Eo", true)) + "Mapper";
        baseMapper = getMappers().get(firstSearchMapperName);
        String secondSearchMapperName = null;
        if (null == baseMapper) {
            // Second candidate drops the last two characters and keeps the case, for example
            // "OrderItemEo" becomes "OrderItemMapper".
            secondSearchMapperName = tClassName.substring(0, tClassName.length() - 2) + "Mapper";
            baseMapper = getMappers().get(secondSearchMapperName);
        }
        if (baseMapper == null) {
            // Nothing is stored on failure, so the next call repeats both lookups.
            throw new RuntimeException(tClassName + "找不到对应的mapper:" + firstSearchMapperName + "/" + secondSearchMapperName);
        }

        return baseMapper;
    }

    public Class<T> getTClass() {
        // Resolved through EoUtil from the concrete subclass's type arguments.
        Class entityClass = getActualTypeArgument();
        if (entityClass == null) {
            throw new RuntimeException("找不到对应的Eo定义!!");
        }
        return entityClass;
    }

    /**
     * A null record always gives false.
     */
    protected Boolean isOnlyShardingColumnQueryEo(T record, String shardingProperty) {
        Boolean isOnlyShardingColumn = false;

        if (record != null) {
            List<Field> fields = BaseEoUtil.getAllFields(record.getClass());
            isOnlyShardingColumn = isOnlyShardingColumnByFeild(record, shardingProperty, fields);
        }

        return isOnlyShardingColumn;
    }

    @SuppressWarnings("deprecation")
    private Boolean isOnlyShardingColumnByFeild(T record, String shardingProperty, List<Field> fields) {
        boolean isOnlyShardingColumn = false;//参数默认是不仅存在分表字段,不需要特殊处理通用情况处理
        Set<String> haveValueProperties = new HashSet<>();
        for (Field field : fields) {
            // Names in IGNORE_SHARDING_FIELDS are skipped before any reflective read.
            if (IGNORE_SHARDING_FIELDS.contains(field.getName()))
                continue;

            try {
                // Private fields are read reflectively; a failed read is logged and the field
                // counts as unset.
                field.setAccessible(true);
                Object obj = field.get(record);
                // The extFields map itself never counts as a property; its entries are considered
                // below, and only when USE_META is on.
                if (obj != null && !field.getName().equals("extFields")) {
                    haveValueProperties.add(field.getName());
                }

            } catch (Exception e) {
                LOGGER.warn("获取指定field:{} 异常:{}", field.getName(), e.getMessage());
            }
        }
        // Only extFields keys that name a column in the table metadata count, so arbitrary extra
        // entries do not block the sharding-only path.
        if (USE_META && MapUtils.isNotEmpty(record.getExtFields())) {
            Map<String, Object> extFields = record.getExtFields();
            CustomTableInfo tableInfo = BaseEoUtil.tableInfo(record.getClass());
            if (null != tableInfo) {
                for (String key : extFields.keySet()) {
                    if (IGNORE_SHARDING_FIELDS.contains(key))
                        continue;
                    if (null == tableInfo.getColumnInfo(key))
                        continue;//不是TableInfo定义的列的扩展属性忽略
                    haveValueProperties.add(key);
                }
            }
        }

        // Filters add their camelCase property name when their value is non-null, for example
        // "order_no" becomes "orderNo".
        List<SqlFilter> filters = record.getSqlFilters();
        if (CollectionUtils.isNotEmpty(filters)) {
            for (SqlFilter filter : filters) {
                if (IGNORE_SHARDING_FIELDS.contains(CamelToUnderline.underlineToCamel(filter.getProperty())))
                    continue;
                Object obj = filter.getValue();
                if (obj != null) {
                    haveValueProperties.add(CamelToUnderline.underlineToCamel(filter.getProperty()));
                }
            }

        }

        // True only for exactly one populated name equal to the sharding property. For example,
        // {"code"} with sharding "code" gives true, while {"code","status"} gives false.
        if (haveValueProperties.size() == 1 && haveValueProperties.contains(shardingProperty)) {
            isOnlyShardingColumn = true;
        }
        return isOnlyShardingColumn;
    }

    /**
     * Propagates the RuntimeException from getTClass when T cannot be resolved.
     */
    private String getTClassName() {
        return getTClass().getSimpleName();
    }

    /**
     * 获取逻辑主键
     *
     * @param record
     */
    @SuppressWarnings("unchecked")
    protected Set<P> getLogicKey(T record) {
        // Always returns a non-null set, which is empty for a null record.
        Set<P> logicKeyValues = new HashSet<>();
        if (record != null) {
            // Each filter value is stored under its raw property name and its camelCase form, so a
            // Java field name matches either spelling; later filters on the same property
            // overwrite earlier ones.
            List<SqlFilter> sqlFilters = record.getSqlFilters();
            Map<String, Object> filterMap = new HashMap<>();
            if (CollectionUtils.isNotEmpty(sqlFilters)) {
                for (SqlFilter sqlFilter : sqlFilters) {
                    if (sqlFilter.getProperty() != null && sqlFilter.getValue() != null) {
                        filterMap.put(sqlFilter.getProperty(), sqlFilter.getValue());
                        filterMap.put(CamelToUnderline.underlineToCamel(sqlFilter.getProperty()), sqlFilter.getValue());
                    }
                }
            }
            // The metadata path reads both sharding and logic columns, while the reflection path
            // reads one field.
            if (USE_META) {
                logicKeyValues = getLogicKeyByMeta(record, logicKeyValues, filterMap);
            } else {
                logicKeyValues = getLogicKeyByReflect(record, logicKeyValues, filterMap);
            }
        }
        return logicKeyValues;
    }

    @SuppressWarnings("unchecked")
    private Set<P> getLogicKeyByReflect(T record, Set<P> logicKeyValues, Map<String, Object> filterMap) {
        // The sharding name from metadata is matched against field names; @LogicColumn fields
        // qualify regardless of name.
        String propertyName = getShardingProperties(record.getClass());
        List<Field> fields = BaseEoUtil.getAllFields(record.getClass());
        for (Field field : fields) {
            // The method returns right after the first qualifying field in getAllFields order, so
            // at most one field ever contributes values.
            if (field.isAnnotationPresent(LogicColumn.class) || field.getName().equals(propertyName)) {
                field.setAccessible(true);
                Object objectValue = null;
                try {
                    objectValue = field.get(record);
                } catch (IllegalAccessException e) {
                    LOGGER.error("获取逻辑主键出错", e);
                }
                // A field value takes priority; a filter value is used only when the field itself
                // is null.
                if (objectValue == null && filterMap.size() > 0 && filterMap.containsKey(field.getName())) {
                    objectValue = filterMap.get(field.getName());
                    if (objectValue instanceof String) {
                        // String filter values are split on commas, for example "A1,A2" gives
                        // {"A1","A2"}, each cast unchecked to P.
                        String[] logicKeyValueStrs = StrUtil.split(String.valueOf(objectValue), ",");
                        if (null != logicKeyValueStrs && logicKeyValueStrs.length > 0) {
                            for (String logicKeyValue : logicKeyValueStrs) {
                                if (logicKeyValue != null) {
                                    logicKeyValues.add((P) logicKeyValue);
                                }
                            }
                        }
                    } else if (objectValue instanceof List) {
                        // List values are added element by element without conversion to P.
                        List listFilterValues = (List) objectValue;
                        logicKeyValues.addAll(listFilterValues);
                    } else {
                        logicKeyValues.add((P) objectValue);
                    }
                } else if (objectValue != null) {
                    // A set field contributes its single value.
                    logicKeyValues.add((P) objectValue);
                }
                return logicKeyValues;
            }
        }
        return logicKeyValues;
    }

    @SuppressWarnings("unchecked")
    private Set<P> getLogicKeyByMeta(T record, Set<P> logicKeyValues, Map<String, Object> filterMap) {
        String shardingColumnName = getShardingProperties(record.getClass());
        String logicColumnName = getLogicProperties(record.getClass());

        // With neither column defined in metadata, the empty set passed in is returned.
        if (null == shardingColumnName && null == logicColumnName) {
            return logicKeyValues;//没有逻辑主键返回空集合
        }
        // A set, so a sharding column that is also the logic column is read once.
        Set<String> columnNames = new HashSet<>();
        if (null != shardingColumnName) {
            columnNames.add(shardingColumnName);
        }
        if (null != logicColumnName) {
            columnNames.add(logicColumnName);
        }
        for (String columnName : columnNames) {
            // Reads a declared field up the class hierarchy, falling back to extFields when the
            // field is null.
            Object objectValue = getFieldValue(record.getClass(), record, columnName);
            if (null == objectValue) {
                // The filter fallback splits strings and adds lists exactly as the reflection path
                // does.
                if (filterMap.size() > 0 && filterMap.containsKey(columnName)) {
                    objectValue = filterMap.get(columnName);
                    if (objectValue instanceof String) {
                        String[] logicKeyValueStrs = StrUtil.split(String.valueOf(objectValue), ",");
                        if (null != logicKeyValueStrs && logicKeyValueStrs.length > 0) {
                            for (String logicKeyValue : logicKeyValueStrs) {
                                if (logicKeyValue != null) {
                                    logicKeyValues.add((P) logicKeyValue);
                                }
                            }
                        }
                    } else if (objectValue instanceof List) {
                        List listFilterValues = (List) objectValue;
                        logicKeyValues.addAll(listFilterValues);
                    } else {
                        logicKeyValues.add((P) objectValue);
                    }
                }
            } else {
                logicKeyValues.add((P) objectValue);
            }
        }
        return logicKeyValues;
    }

    /**
     * This method's own type parameter T hides the class's T; any BaseEo subtype is accepted.
     */
    private <T extends BaseEo> Object getFieldValue(final Class<?> aClass, final T obj, final String fieldName) {
        Object fieldValue = null;
        Class<?> clazz = aClass;
        // Walks up the superclasses until a field with this name is declared, stopping at Object.
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                fieldValue = field.get(obj);
            } catch (NoSuchFieldException ex) {
                clazz = clazz.getSuperclass();
                continue;
            } catch (IllegalAccessException e) {
                continue;
            }
            break;
        }

        // With USE_META on, an unset or missing field falls back to the extFields entry of the
        // same name.
        if (null == fieldValue && USE_META && null != obj) {
            Map<String, Object> extFields = obj.getExtFields();
            if (null != extFields && extFields.containsKey(fieldName)) {
                fieldValue = extFields.get(fieldName);
            }
        }

        return fieldValue;
    }


    /**
     * 获得分表字段
     *
     * @param recordClass
     * @return
     */
    private String getShardingProperties(Class<? extends BaseEo> recordClass) {

        if (USE_META) {
        }
        // The column name comes from BaseEoUtil.tableInfo; missing metadata or an empty name gives
        // null.
        CustomTableInfo tableInfo = BaseEoUtil.tableInfo(recordClass);
        if (null != tableInfo && !StrUtil.isEmpty(tableInfo.getShardingColumnName())) {
            return tableInfo.getShardingColumnName();
        }
        return null;
    }


    /**
     * 获得逻辑主键字段
     *
     * @param recordClass
     * @return
     */
    private String getLogicProperties(Class<? extends BaseEo> recordClass) {
        if (USE_META) {
        }
        // Same lookup as getShardingProperties, but for the logic column name.
        CustomTableInfo tableInfo = BaseEoUtil.tableInfo(recordClass);
        if (null != tableInfo && !StrUtil.isEmpty(tableInfo.getLogicColumnName())) {
            return tableInfo.getLogicColumnName();
        }

        return null;
    }

    /**
     * 获取主键 id
     *
     * @param record 对象
     * @return
     */
    @SuppressWarnings("unchecked")
    private Set<Long> getId(T record) {
        // Returns a non-null set, which is empty only for a null record.
        Set<Long> ids = new HashSet<>();
        if (record != null) {
            // Fast path: the entity's own id gives a one-element set without reflection.
            if (record.getId() != null) {
                ids.add(record.getId());
                return ids;
            } else {
                List<SqlFilter> sqlFilters = record.getSqlFilters();
                Map<String, Object> filterMap = new HashMap<>();
                if (CollectionUtils.isNotEmpty(sqlFilters)) {
                    for (SqlFilter sqlFilter : sqlFilters) {
                        if (sqlFilter.getProperty() != null && sqlFilter.getValue() != null) {
                            filterMap.put(sqlFilter.getProperty(), sqlFilter.getValue());
                            filterMap.put(CamelToUnderline.underlineToCamel(sqlFilter.getProperty()), sqlFilter.getValue());
                        }
                    }
                }
                List<Field> fields = BaseEoUtil.getAllFields(record.getClass());
                for (Field field : fields) {
                    // Only the first @Id-annotated field is read; the loop breaks after it.
                    if (field.isAnnotationPresent(Id.class)) {
                        field.setAccessible(true);
                        Object objectValue = null;
                        try {
                            objectValue = field.get(record);
                        } catch (IllegalAccessException e) {
                            LOGGER.error("获取主键出错", e);
                        }
                        if (objectValue == null && filterMap.size() > 0 && filterMap.containsKey(field.getName())) {
                            objectValue = filterMap.get(field.getName());
                            if (objectValue instanceof String) {
                                // Comma-separated ids are parsed, for example "3,5" gives {3, 5};
                                // a part that is not a number throws NumberFormatException to the
                                // caller.
                                String[] idStrs = StrUtil.split(String.valueOf(objectValue), ",");
                                if (null != idStrs && idStrs.length > 0) {
                                    for (String idStr : idStrs) {
                                        ids.add(Long.valueOf(idStr));
                                    }
                                }
                            } else if (objectValue instanceof List) {
                                List listFilterValues = (List) objectValue;
                                // List elements are added without conversion to Long.
                                ids.addAll(listFilterValues);
                            } else {
                                ids.add((Long) objectValue);
                            }
                        } else {
                            // When neither the field nor a filter has a value, null is added;
                            // removeCache then builds a key ending in "null".
                            ids.add((Long) objectValue);
                        }
                        break;
                    }
                }
            }
        }
        return ids;
    }

    /**
     * 创建带逻辑主键的实体
     *
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    private T setLogicKey(P key) {
        // A null key yields null without reflection.
        if (key != null) {
            // 通过反射获取实例化class
            Class<T> entityClass = getTClass();
            Boolean existFields = false;
            try {
                // Needs an accessible no-argument constructor; any failure is logged and null is
                // returned.
                T record = entityClass.newInstance();
                List<Field> fields = BaseEoUtil.getAllFields(record.getClass());

                for (Field field : fields) {
                    // The first @LogicColumn field, or the field named like the sharding column,
                    // receives the key and the loop stops.
                    if (field.isAnnotationPresent(LogicColumn.class) || field.getName().equals(getShardingProperties(entityClass))) {
                        existFields = true;
                        field.setAccessible(true);
                        // An exact type match is set directly; a Long field gets key.toString()
                        // parsed, so "42" gives 42L; any other type gets the string form.
                        if (key.getClass().equals(field.getType())) {
                            field.set(record, key);
                        } else if (field.getType().equals(Long.class)) {
                            field.set(record, Long.parseLong(key.toString()));
                        } else {
                            field.set(record, key.toString());
                        }
                        break;
                    }
                }
                // With no matching field and USE_META on, the key goes into extFields under the
                // sharding column name, or else under the logic column name.
                if (!existFields && USE_META) {
                    CustomTableInfo tableInfo = BaseEoUtil.tableInfo(entityClass);
                    if (null != tableInfo && !StrUtil.isEmpty(tableInfo.getShardingColumnName())) {
                        Map<String, Object> extFields = record.getExtFields();
                        if (null == extFields) {
                            extFields = new HashMap<>();
                            record.setExtFields(extFields);
                        }
                        extFields.put(tableInfo.getShardingColumnName(), key);
                        return record;
                    } else if (null != tableInfo && !StrUtil.isEmpty(tableInfo.getLogicColumnName())) {
                        Map<String, Object> extFields = record.getExtFields();
                        if (null == extFields) {
                            extFields = new HashMap<>();
                            record.setExtFields(extFields);
                        }
                        extFields.put(tableInfo.getLogicColumnName(), key);
                        return record;
                    }
                }
                // null means the entity has no place for a logic value, which callers treat as
                // "cannot query by logic key".
                if (existFields) {
                    return record;
                } else {
                    return null;
                }
            } catch (Exception e) {
                LOGGER.error("设置逻辑主键出错", e);
            }
        }
        return null;
    }

    // ============================ 以下内容都是关于缓存的 =====================

    /**
     * 获取缓存前缀
     *
     */
    public String getCachePre() {
        // Id-entry prefix: entity simple name followed by the version, for example "OrderEo" and
        // "v2" give "OrderEov2".
        return getActualArgumentClassName() + getVersion();
    }

    /**
     * 获取逻辑主键缓存前缀
     *
     */
    public String getLogicCachePre() {
        // Logic-entry prefix, for example "OrderEo_LOGIC_v2".
        return getActualArgumentClassName() + "_LOGIC_" + getVersion();
    }

    /**
     * 获取继承类的带默认值T
     *
     */
    private String getActualArgumentClassName() {
        // Throws NullPointerException if the generic class cannot be resolved, unlike getTClass,
        // which raises its own message.
        Class entityClass = getActualTypeArgument();
        return entityClass.getSimpleName();
    }

    /**
     * 使用主键或者自定义key加缓存
     *
     * @param record 需要加缓存的对象
     * @param key    缓存key
     */
    public void addCache(T record, Object key) {
        if (!isUseCache()) {
            return;
        }

        // Null record or key is logged and ignored, so a null is never cached as a value.
        if (record == null || key == null) {
            LOGGER.error("添加缓存失败,record:{},key:{}", record, key);
            return;
        }

        try {
            // Stored without a lifetime argument; cache service failures are logged and swallowed.
            getCacheService().setCache(getCachePre() + key, record);
        } catch (Exception e) {
            LOGGER.error("添加缓存失败,record=" + record, e);
        }
    }

    /**
     * 使用逻辑主键或者自定义key加缓存
     *
     * @param record 需要加缓存的对象
     * @param key    缓存key
     */
    public void addLogicCache(T record, Object key) {
        if (!isUseCache()) {
            return;
        }

        if (record == null || key == null) {
            LOGGER.error("添加逻辑缓存失败,record:{},key:{}", record, key);
            return;
        }

        try {
            getCacheService().setCache(getLogicCachePre() + key, record);
        } catch (Exception e) {
            LOGGER.error("添加逻辑缓存失败,record=" + record, e);
        }
    }


    /**
     * 增加空对象cache
     *
     * @param key
     */
    public void addEmptyCache(Object key) {
        if (!isUseCache()) {
            return;
        }

        // Uses the fixed EMPTY_CACHE_SECONDS lifetime.
        addEmptyCache(key, EMPTY_CACHE_SECONDS);
    }

    /**
     * 增加空对象cache
     *
     * @param key
     */
    public void addEmptyCache(Object key, Integer seconds) {
        if (!isUseCache()) {
            return;
        }

        try {
            // The placeholder is a fresh T with only its id set to EMPTY_ID, which readers check.
            T record = getTClass().newInstance();
            record.setId(EMPTY_ID);
            // A null lifetime stores the placeholder without expiry.
            if (seconds != null) {
                getCacheService().setCache(getCachePre() + key, record, seconds.intValue());
            } else {
                getCacheService().setCache(getCachePre() + key, record);
            }
        } catch (Exception e) {
            LOGGER.error("添加空缓存失败,key:{}", key, e);
        }
    }

    /**
     * 增加空对象cache
     *
     * @param key
     */
    public void addLogicEmptyCache(Object key, Integer seconds) {
        if (!isUseCache()) {
            return;
        }

        try {
            T record = getTClass().newInstance();
            record.setId(EMPTY_ID);
            if (seconds != null) {
                // Written under the logic prefix, so it is read back only by getCacheByLogicKey.
                getCacheService().setCache(getLogicCachePre() + key, record, seconds.intValue());
            } else {
                getCacheService().setCache(getLogicCachePre() + key, record);
            }
        } catch (Exception e) {
            LOGGER.error("添加空缓存失败,key:{}", key, e);
        }
    }

    /**
     * 根据主键获取缓存内容
     *
     * @param key
     */
    public T getCacheByKey(Object key) {
        if (!isUseCache()) {
            return null;
        }

        try {
            // The stored value is read back as T; cache failures are logged and read as a miss.
            return getCacheService().getCache(getCachePre() + key, getActualTypeArgument());
        } catch (Exception e) {
            LOGGER.error("根据主键获取缓存失败，主键=" + key, e);
        }

        return null;
    }

    /**
     * 获取继承类的带默认值T
     *
     */
    @SuppressWarnings("unchecked")
    private Class<T> getActualTypeArgument() {
        // T resolved from the subclass's generic declaration through EoUtil.
        return (Class<T>) EoUtil.getGenericClass(this.getClass());
    }

    /**
     * 根据逻辑主键获取缓存内容
     *
     * @param key
     */
    public T getCacheByLogicKey(Object key) {
        if (!isUseCache()) {
            return null;
        }

        try {
            // Cache failures are logged and treated as a miss, so selectByLogicKey then queries
            // the database.
            return getCacheService().getCache(getLogicCachePre() + key, getActualTypeArgument());
        } catch (Exception e) {
            LOGGER.error("根据逻辑主键获取缓存失败，逻辑主键=" + key, e);
        }

        return null;
    }

    /**
     * 根据键清除缓存
     *
     * @param key
     */
    @SuppressWarnings("unchecked")
    public void removeCache(Object key) {
        if (!isUseCache()) {
            return;
        }

        try {
            // A Set, such as one from getId, is deleted in one batch call; any other key is
            // deleted as a single prefixed string.
            if (key instanceof Set) {
                Set keys = (Set) key;
                List<String> ids = new ArrayList<>(keys.size());
                for (Object o : keys) {
                    ids.add(getCachePre() + o);
                }
                getCacheService().delCache(ids);
            } else {
                getCacheService().delCache(getCachePre() + key);
            }
        } catch (Exception e) {
            LOGGER.error("删除缓存失败", e);
        }
    }

    /**
     * 清理缓存
     * 注意,这个方法存在一定的风险
     * 当插入数据时,会清理掉所有跟主键相关的逻辑主键,但是由于主键和逻辑主键是逐个删除,在删除主键与对应逻辑主键之间的这段时间内,可能会有
     * 其他线程会把本已删除的逻辑主键对应的数据进行放入,形成数据错误
     *
     * @param record
     */
    /* 原则上所有插入操作，都应该根据逻辑主键删除一遍缓存 */
    public void removeLogicCache(T record, Set<P> logicColumns) {
        if (!isUseCache()) {
            return;
        }

        // A null set does nothing; an empty set leads to a delCache call with an empty list.
        if (record != null && logicColumns != null) {
            List<String> ids = new ArrayList<>(logicColumns.size());
            for (P key : logicColumns) {
                ids.add(getLogicCachePre() + key);
            }
            getCacheService().delCache(ids);
        }
    }

    /**
     * 根据实例清除与此相关的所有查询缓存
     *
     * @param record
     */
    @SuppressWarnings("unchecked")
    public void removeCacheByExample(T record) {
        if (!isUseCache()) {
            return;
        }

        if (record != null) {
            // Logic values are also deleted under the id prefix, not the logic prefix; the
            // logic-prefixed entries are cleared by removeLogicCache.
            Set<P> keys = getLogicKey(record);
            if (keys != null) {
                List<String> ids = new ArrayList<>(keys.size());
                for (P key : keys) {
                    ids.add(getCachePre() + key);
                }
                getCacheService().delCache(ids);
            }

            // SqlFilter 中可能存在 id in (?) 条件，仍需移除对应缓存
            if (CollectionUtil.isNotEmpty(record.getSqlFilters())) {
                // Covers records whose ids appear only in an "id in" filter.
                removeCacheBySqlFilters(record);
            }
        }
    }

    private void removeCacheBySqlFilters(T record) {
        for (SqlFilter filter : record.getSqlFilters()) {
            // Only the first filter on property "id" with operator in is handled; the loop breaks
            // after it.
            if (filter.getProperty().equals("id") && filter.getOperator().equals(SqlFilter.Operator.in)) {
                Object filterValue = filter.getValue();
                Collection<?> inValues = null;

                if (filterValue instanceof Collection) {
                    inValues = (Collection<?>) filterValue;
                } else if (filterValue instanceof String) {
                    // Comma-separated strings are split and single quotes removed, for example
                    // "'1','2'" gives ["1","2"].
                    inValues = Stream.of(((String) filterValue).split(",")).map(str -> str.replaceAll("'", "")).collect(Collectors.toList());
                } else if (filterValue instanceof String[]) {
                    inValues = Stream.of((String[]) filterValue).map(str -> str.replaceAll("'", "")).collect(Collectors.toList());
                } else if (filterValue.getClass().isArray()) {
                    // Other array types, such as long[], are converted through ParamConverter into
                    // a list of elements.
                    inValues = Arrays.asList(ParamConverter.objectToArray(filterValue));
                } else {
                    // Any other single value is treated as one id.
                    inValues = Arrays.asList(filterValue);
                }

                List<String> ids = new ArrayList<>(inValues.size());
                for (Object inValue : inValues) {
                    ids.add(getCachePre() + inValue);
                }
                // One batch delete of id-prefixed keys, one per listed value.
                getCacheService().delCache(ids);
                break;
            }
        }
    }

    /*********************************** 下面的方法，用于对关键业务进行业务控制 *****************************************/
    public boolean isUseCache() {
        // Both the JVM-wide property and this instance's control flag must allow caching.
        return USE_CACHE && !entityUnderControl;
    }

    private Set<P> processLogicColumns(T record, Set<P> logicColumns) {
        // The cached row is tried first, and the database only if the cache gives no logic value.
        if (CollectionUtils.isEmpty(logicColumns)) { //反查下数据库
            //从缓存中试着取下看看
            T cacheRecord = getCacheByKey(record.getId());
            logicColumns = getLogicKey(cacheRecord);
            if (CollectionUtils.isEmpty(logicColumns)) { //后查数据库
                LOGGER.warn("load logic key by select DB for delete cache");
                // selectByPrimaryKey may put the row or a placeholder into the id cache as a side
                // effect.
                T dbRecord = selectByPrimaryKey(record.getId());
                logicColumns = getLogicKey(dbRecord);
            }

        }
        return logicColumns;
    }

    private Boolean isExistLogicColumnOrShardingColumn(Class<? extends BaseEo> recordClass) {
        // The stored answer per class name skips the metadata lookups after the first call.
        Boolean existsLogicOrShardingColumn = LOGIC_OR_SHARDING_COLUMN_EOS.get(recordClass.getName());
        if (existsLogicOrShardingColumn != null) {
            return existsLogicOrShardingColumn;
        }
        String shardingPropertyName = getShardingProperties(recordClass);
        if (null != shardingPropertyName) {
            LOGIC_OR_SHARDING_COLUMN_EOS.put(recordClass.getName(), true);
            return true;
        }

        String logicPropertyName = getLogicProperties(recordClass);
        if (null != logicPropertyName) {
            LOGIC_OR_SHARDING_COLUMN_EOS.put(recordClass.getName(), true);
            return true;
        }
        // A negative answer is stored too, so classes without these columns are also checked only
        // once.
        LOGIC_OR_SHARDING_COLUMN_EOS.put(recordClass.getName(), false);
        return false;
    }

    /**
     * 获取实体受控状态，受控时不使用缓存
     */
    public boolean isEntityUnderControl() {
        return entityUnderControl;
    }

    /**
     * 设置实体受控状态，受控时不使用缓存
     *
     * @param entityUnderControl 受控状态
     */
    public void setEntityUnderControl(boolean entityUnderControl) {
        // Takes effect immediately for this instance only; other instances and the static cache
        // switch are unaffected.
        this.entityUnderControl = entityUnderControl;
    }
}
// @formatter:on
