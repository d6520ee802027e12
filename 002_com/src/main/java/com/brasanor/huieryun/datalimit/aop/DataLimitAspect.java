/*
 * Applies row-level data permission rules around every Das method except exist, using the entity
 * class's @Table name as the key. checkPermission first checks the per-thread skip list, then asks
 * the metadata service whether the table is controlled. For a controlled table it flags the Das,
 * fetches limit SQL into DataLimitContext, and counts nested entries per table in a thread-local
 * map. While building rules on the first entry on a thread, it parks any pending PageHelper page
 * and re-applies it before proceeding. The finally block clears the context and unwinds the
 * nesting count.
 */
package com.brasanor.huieryun.datalimit.aop;

import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.datalimit.service.IMetaDataQueryService;
import com.brasanor.huieryun.datalimit.utils.ControlledEntityHolder;
import com.brasanor.huieryun.datalimit.utils.DataLimitContext;
import com.brasanor.huieryun.datalimit.utils.DataLimitRuleHandler;
import com.brasanor.huieryun.util.EoUtil;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.persistence.Table;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

import static com.brasanor.huieryun.datalimit.consts.DataLimitConst.METHOD_SET_ENTITY_UNDER_CONTROL;

@Aspect
public class DataLimitAspect {

    private static final Logger logger = LoggerFactory.getLogger(DataLimitAspect.class);

    /**
     * 表示全部表需要跳过拦截。
     */
    public static final String ALL_SKIP_TABLE = "*";

    /**
     * 配置"*"表示全部跳过, 和可以忽略表使用同一个线程变量。
     */
    private static final Set<String> ALL_SKIP_TABLE_SET = new HashSet<>(1);

    /**
     * Supplies the limit sub-queries for a controlled table; it is called only on the first,
     * non-nested entry for that table on a thread.
     */
    private DataLimitRuleHandler dataLimitRuleHandler;

    private IMetaDataQueryService metaDataQueryService;

    static {
        ALL_SKIP_TABLE_SET.add(ALL_SKIP_TABLE);
    }

    /**
     * 用来记录当前线程已进入的受控表及嵌套次数,防止嵌套调用构建查询条件后，在内层的查询中再次构建查询条件
     */
    private static final ThreadLocal<Map<String, Integer>> localStackMap = new ThreadLocal<>();

    /**
     * Holds a PageHelper page taken off the thread by isAlreadyControl until startPageHelper
     * re-applies it.
     */
    private static final ThreadLocal<Page<Object>> pageHelperThreadLocal = new ThreadLocal<>();

    /**
     * 当前线程内需要跳过数据权限的表, 包含"*"时表示跳过所有表。
     * <p>
     * 设置方式:
     * 方式一：
     * DataLimitAspect.skipTables("e_order", "e_user")
     * 方式二：
     * DataLimitAspect.skipAllTable()
     */
    private static final ThreadLocal<Set<String>> skipPermissionTables = new ThreadLocal<>();

    /**
     * Both collaborators are required, since checkPermission dereferences them without null
     * checks.
     */
    public DataLimitAspect(DataLimitRuleHandler dataLimitRuleHandler,
                            IMetaDataQueryService metaDataQueryService) {
        this.dataLimitRuleHandler = dataLimitRuleHandler;
        this.metaDataQueryService = metaDataQueryService;
        logger.debug("数据权限拦截已开启");
    }

    /**
     * 主要拦截Das下的方法
     *
     * @return Object
     * @throws Throwable
     */
    @Around("execution(* com.brasanor.cube.framework.das.ComBaseDas+.*(..)) "
              + "&& !execution(* com.brasanor.cube.framework.das.ComBaseDas+.exist(..))")
    public Object checkPermission(ProceedingJoinPoint joinPoint) throws Throwable {
        // The entity type comes from the Das class's generic parameter, so a Das without one fails
        // here before any permission logic runs.
        Class<?> eoClass = EoUtil.getGenericClass(joinPoint.getTarget().getClass());
        if (null == eoClass) {
            throw new IllegalStateException("Das 继承结构不标准！");
        }
        joinPoint.getTarget();

        if (!eoClass.isAnnotationPresent(Table.class)) {
            throw new IllegalStateException(eoClass.getName() + "中,Table注解不存在！");
        }
        String tableName = eoClass.getAnnotation(Table.class).name();
        try {
            // The skip list is checked before the metadata service, so skipped tables never
            // trigger a control lookup or rule building.
            if (skipEntityControl(tableName)) {
                logger.debug("表{}在当前线程中配置了忽略数据权限。", tableName);
            } else if (metaDataQueryService.isEntityUnderControl(tableName)) {
                setDasControl(joinPoint, tableName);
                logger.debug("{} 是受控对象", tableName);
                // Only the first entry for a table on this thread builds rules; a nested call on
                // the same table only raises the counter and proceeds.
                if (!isAlreadyControl(tableName)) {
                    List<String> subQueryList = dataLimitRuleHandler.getDataLimitSQL(eoClass, tableName);
                    if (!CollectionUtils.isEmpty(subQueryList)) {
                        DataLimitContext.addLimitRule(tableName, subQueryList);
                        logger.debug("获取到规则:{}", JSON.toJSON(subQueryList));
                    } else {
                        logger.info("受控对象{}没有获取到数据权限规则!", tableName);
                    }
                    // This runs after the rules are built, so a parked page is re-applied only
                    // once rule building has finished.
                    startPageHelper();
                }
            } else {
                logger.debug("{} 不是受控对象，不进行数据权限处理。", tableName);
            }

            Object[] args = joinPoint.getArgs();
            Object result = joinPoint.proceed(args);
            return result;
        } catch (Exception e) {
            throw e;
        } finally {
            // These cleanups run on success and on exceptions alike, so every entry that raised
            // the counter also lowers it.
            DataLimitContext.clear();
            clearStack(tableName);
        }
    }

    /**
     * <p>判断当前线程内是否配置了跳过该表的权限。</p>
     *
     * @param tableName 表名称
     * @return boolean true 跳过。false 不跳过
     */
    private boolean skipEntityControl(String tableName) {
        Set<String> tables = skipPermissionTables.get();
        if (tables == null) {
            return false;
        }
        if (tables.contains(ALL_SKIP_TABLE)) {
            return true;
        }
        // The name is lower-cased with Locale.ROOT before lookup, so a table is matched only when
        // it was registered in lower case; for example, skipTables("E_ORDER") never matches table
        // e_order.
        return tables.contains(tableName.toLowerCase(Locale.ROOT));
    }

    /**
     * <p>在当前线程内,跳过所有表的权限配置。默认走的是ALL_SKIP_TABLE_SET.</p>
     */
    public static void skipAllTable() {
        if (logger.isDebugEnabled()) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            logger.debug("{} line:{},方法:{}设置了跳过所有表", trace[0].getClassName(),
                    trace[0].getLineNumber(), trace[0].getMethodName());
        }
        // Every caller gets the same static set, so the thread-local only points at a shared
        // instance instead of copying it.
        skipPermissionTables.set(ALL_SKIP_TABLE_SET);
    }

    /**
     * <p>在当前线程内,跳过所有表的权限配置。默认走的是ALL_SKIP_TABLE_SET.</p>
     *
     * @param consumer 消费者
     */
    public static void skipAllTable(Consumer<Set<String>> consumer) {
        skipAllTable();
        // The consumer receives the shared static set, not a per-thread copy.
        consumer.accept(ALL_SKIP_TABLE_SET);
    }

    /**
     * <p>清理配置</p>
     */
    public static void cleanSkipTable() {
        skipPermissionTables.remove();
        logger.debug("数据权限忽略表配置已清理");
    }

    /**
     * <p>读取当前线程内，跳过权限的表信息。</p>
     *
     * @return 返回set. 为null表示未设置。
     */
    public static Set<String> readSkipTable() {
        return skipPermissionTables.get();
    }

    /**
     * <p>读取当前线程内,跳过权限的表信息</p>
     * <p>supplier 提供的表不为空时优先使用</p>
     *
     * @param supplier 提供外部系统（比如 Hystrix)配置的需要跳过权限的表
     *
     * @return Set<String> 表集合
     */
    public static Set<String> readSkipTable(Supplier<Set<String>> supplier) {
        // A non-empty supplier result takes priority; otherwise the thread-local value is
        // returned, which may be null.
        Set<String> hystrixSkipTable = supplier.get();
        if (!CollectionUtils.isEmpty(hystrixSkipTable)) {
            return hystrixSkipTable;
        }
        return readSkipTable();
    }

    /**
     * <p>设置忽视的表,跳过权限, 多次调用只有最后一次生效</p>
     *
     * @param tables 需要忽略的表, 为空时表示清空配置
     */
    public static void skipTables(String... tables) {
        // Null or no arguments remove the thread's configuration entirely, which also cancels an
        // earlier skipAllTable.
        if (tables == null || tables.length == 0) {
            skipPermissionTables.remove();
            if (logger.isDebugEnabled()) {
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                logger.debug("{} line:{},方法:{}清空了忽略表配置", trace[0].getClassName(),
                        trace[0].getLineNumber(), trace[0].getMethodName());
            }
            return;
        }
        // A fresh set replaces any previous one, so skipTables("e_order") followed by
        // skipTables("e_user") leaves only e_user skipped.
        skipPermissionTables.set(new HashSet<>(tables.length));
        for (String table : tables) {
            skipPermissionTables.get().add(table);
        }
        if (logger.isDebugEnabled()) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            logger.debug("{} line:{},方法:{}设置了忽略表:{}", trace[0].getClassName(),
                    trace[0].getLineNumber(), trace[0].getMethodName(), tables);
        }
    }

    /**
     * <p>设置忽视的表,跳过权限, 并把设置后的表集合交给消费者。</p>
     *
     * @param consumer 消费者
     * @param tables 需要忽略的表, 为空时表示清空配置
     */
    public static void skipTables(Consumer<Set<String>> consumer, String... tables) {
        skipTables(tables);
        // The consumer gets the thread's new set, or null when the call cleared the configuration.
        consumer.accept(skipPermissionTables.get());
    }

    /**
     * 对Das上设置entityUnderControl=true.
     */
    private void setDasControl(ProceedingJoinPoint joinPoint, String tableName) {
        // Once the holder has the table, later calls skip the reflective call, so each Das is
        // flagged at most once per table recorded there.
        if (!ControlledEntityHolder.hasTable(tableName)) {
            try {
                ReflectUtil.invoke(joinPoint.getTarget(),
                        METHOD_SET_ENTITY_UNDER_CONTROL, true);
            } catch (Exception e) {
                logger.warn("设置Das对象entityUnderControl属性失败，请检测cube-framework-core版本！{}", e.getMessage());
            }
            // The table is recorded even when the reflective call failed, so the failure is logged
            // once and not retried.
            ControlledEntityHolder.addTable(tableName);
        }

    }

    private boolean isAlreadyControl(String tableName) {
        Map<String, Integer> tableCountMap = localStackMap.get();
        // No map means this is the outermost controlled call on the thread, so a pending page with
        // pageNum > 0 is moved aside and kept for later.
        if (tableCountMap == null) {
            Page<Object> localPage = PageHelper.getLocalPage();
            if (localPage != null && localPage.getPageNum() > 0) {
                PageHelper.clearPage();
                pageHelperThreadLocal.set(localPage);
            }
            tableCountMap = new HashMap<>(16);
            tableCountMap.put(tableName, 1);
            localStackMap.set(tableCountMap);
            return false;
        }
        Integer count = tableCountMap.get(tableName);
        if (count == null || count == 0) {
            tableCountMap.put(tableName, 1);
            return false;
        }
        // Nesting example: the first entry stores 1 and returns false; a nested call on the same
        // table stores 2 and returns true; clearStack then brings it back to 1 and finally removes
        // it.
        count++;
        tableCountMap.put(tableName, count);
        if (logger.isDebugEnabled()) {
            logger.debug("{}表在当前线程 {} 已经拦截过了", tableName, Thread.currentThread().getId());
        }
        return true;
    }

    private void clearStack(String key) {
        Map<String, Integer> tableCountMap = localStackMap.get();
        if (tableCountMap == null) {
            return;
        }
        Integer count = tableCountMap.get(key);
        if (count != null) {
            // Counts above 1 are decremented; a count of 1 removes the key, so the table counts as
            // uncontrolled again on its next entry.
            if (count > 1) {
                count--;
                tableCountMap.put(key, count);
            } else {
                tableCountMap.remove(key);
            }

        }
        // Dropping the empty map lets the next outermost call start fresh and park a new pending
        // page.
        if (tableCountMap.isEmpty()) {
            localStackMap.remove();
        }
    }

    private void startPageHelper() {

        Map<String, Integer> tableCountMap = localStackMap.get();
        if (tableCountMap == null) {
            return;
        }
        // A page is re-applied only while exactly one table is being tracked; with a nested second
        // table the size is 2 and the parked page stays put.
        if (tableCountMap.size() != 1) {
            return;
        }

        Page<Object> savedPage = pageHelperThreadLocal.get();
        if (savedPage == null || savedPage.getPageNum() <= 0) {
            return;
        }

        // The saved page's number, size, count flag, reasonable flag and page-size-zero flag are
        // passed on unchanged, so the next query is paged as originally requested.
        PageHelper.startPage(savedPage.getPageNum(), savedPage.getPageSize(),
                savedPage.isCount(), savedPage.getReasonable(), savedPage.getPageSizeZero());

        // The saved page is removed once re-applied, so it is used at most once.
        pageHelperThreadLocal.remove();
    }
}
