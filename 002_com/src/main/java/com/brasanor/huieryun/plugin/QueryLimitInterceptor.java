/*
 * A MyBatis plugin that inspects each statement as it is prepared, to guard against unbounded
 * reads. A SELECT with no LIMIT, no id or code condition, no COUNT( and no semicolon gets a
 * LIMIT/OFFSET fragment appended to its SQL, and a warning with a stack trace is logged. An UPDATE
 * without an id condition is only logged. The on/off switch and the fragment both come from system
 * properties that are read once and cached in static fields.
 */
package com.brasanor.huieryun.plugin;

import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Intercepts({
        @Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})
})
public class QueryLimitInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger(QueryLimitInterceptor.class);
    private static String APPEND_LIMIT_FRAGMENT = null;
    private static Boolean DO_APPEND_LIMIT_FRAGMENT = null;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {

        if (!bQueryLimit()) {  // 关闭了,什么都不干
            return invocation.proceed();
        }

        StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
        MetaObject metaObject = SystemMetaObject.forObject(statementHandler);
        // The delegate paths expect the target to hold the real statement handler in a delegate
        // field. The bound SQL is read through that path and, for selects, rewritten through it.
        BoundSql boundSql = (BoundSql) metaObject.getValue("delegate.boundSql");
        MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
        String statementId = mappedStatement.getId();
        SqlCommandType sqlCommandType = mappedStatement.getSqlCommandType();
        // Only SELECT and UPDATE are acted on; INSERT, DELETE and other command types pass through
        // unchanged.
        switch (sqlCommandType) {
            case SELECT:
                interceptSelect(metaObject, boundSql, statementId);
                break;
            case UPDATE:
                interceptUpdate(boundSql, statementId);
                break;
        }

        return invocation.proceed();
    }

    /**
     * 如果select语句不含有PK/LIMIT 等,自动追加LIMIT并警告之
     */
    private void interceptSelect(MetaObject metaObject, BoundSql boundSql, String statementId) {
        String originSql = boundSql.getSql();
        // Line breaks and tabs become spaces only in this copy, which is used for the checks, so
        // patterns with spaces such as " id " also match across lines. The SQL that actually runs
        // keeps its original text.
        String sql = originSql.replace('\r', ' ')
                .replace('\n', ' ')
                .replace('\t', ' ');
        // Case is ignored for LIMIT and COUNT( but not for the id and code checks, so " ID " does
        // not count as an id condition.
        boolean bLimit = sql.toUpperCase().contains(" LIMIT ")// 含有LIMIT 的放过
                || hIdCondition(sql)
                || hCount(sql)
                || sql.contains(";") // 含有;的也不管了
                || hadCodeCondition(sql); // 如果sql含有code条件的也放过

        if (bLimit) {
            return;
        }

        // 如果没加limit,则自动加上....
        metaObject.setValue("delegate.boundSql.sql", originSql + readAppendFragment());
        // The new Exception is logged only for its stack trace, which shows the call path that
        // issued the unbounded query.
        logger.warn("{} :: select without LIMIT!! auto append '{}' ",
                StringUtils.defaultString(statementId, "--"),
                readAppendFragment(), new Exception(""));

    }

    private boolean hadCodeCondition(String sql) {
        return sql.contains(" code =") ||
                sql.contains(" code=") ||
                sql.contains("_code =") ||
                sql.contains("_code=");
    }

    // The fragment is built once and cached. A missing, blank, negative or non-digit property
    // falls back to 1000, giving " LIMIT 1000 OFFSET 0 ", while a value of 50 gives " LIMIT 50
    // OFFSET 0 ".
    private String readAppendFragment() {
        if (StringUtils.isBlank(APPEND_LIMIT_FRAGMENT)) {
            String str = System.getProperty("brasanor.cube.mybatis.query.limit.count");
            int limitCount = StringUtils.isNumeric(str) ? Integer.parseInt(str) : 1000;
            APPEND_LIMIT_FRAGMENT = " LIMIT " + limitCount + " OFFSET 0 ";
        }
        return APPEND_LIMIT_FRAGMENT;
    }


    /**
     * 含有Count 的select 查询
     */
    private boolean hCount(String sql) {

        return sql.toUpperCase().contains(" COUNT(");
    }

    /**
     * 如果update语句不含有PK,警告之
     */
    private void interceptUpdate(BoundSql boundSql, String statementId) {
        // This checks the raw SQL, without the whitespace replacement used for selects, and never
        // changes the statement.
        String sql = boundSql.getSql();
        boolean hIdCondition = hIdCondition(sql);
        if (hIdCondition) {
            return;
        }
        logger.warn(statementId + " Update without ID condition! ");
    }

    /**
     * 判断sql是否含有id条件
     */
    private boolean hIdCondition(String sql) {
        // This is a plain case-sensitive text match. "where id = ?" and "(id=" count, and so does
        // any " id " token elsewhere in the statement.
        return sql.contains(" id ") || sql.contains(" id=") || sql.contains("(id=");
    }

    /**
     * 是否开启查询limit
     */
    private boolean bQueryLimit() {
        if (DO_APPEND_LIMIT_FRAGMENT == null) {
            String str = System.getProperty("brasanor.cube.mybatis.query.limit.enabled");
            // 默认开启状态
            DO_APPEND_LIMIT_FRAGMENT = StringUtils.isBlank(str) || Boolean.parseBoolean(str);
        }
        return DO_APPEND_LIMIT_FRAGMENT;
    }

    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);// 当目标类是StatementHandler类型时，才包装目标类，否者直接返回目标本身
    }

    @Override
    public void setProperties(Properties properties) {

    }
}
