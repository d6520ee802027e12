/*
 * MyBatis plugin on StatementHandler.prepare that adds the data-permission conditions stored by
 * DataLimitAspect to SELECT statements just before they are prepared. It finds the entity table
 * from the mapper statement id and takes that table's rule fragments from DataLimitContext. A
 * statement is rewritten only when a request user id and rules are both present. It unwraps a
 * PageHelper count query, makes sure the main table has an alias, and fills the placeholders in
 * each fragment. It appends the fragments and writes the result back into the BoundSql. Any
 * rewrite error stops the query.
 */
package com.brasanor.huieryun.datalimit.intercept;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.datalimit.utils.DataLimitContext;
import com.brasanor.huieryun.datalimit.utils.SqlUtil;
import com.brasanor.huieryun.util.EoUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import javax.persistence.Table;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import static com.brasanor.huieryun.datalimit.consts.DataLimitConst.COUNT_QUERY_ITEM;
import static com.brasanor.huieryun.datalimit.consts.DataLimitConst.CURRENT_USER_ID;
import static com.brasanor.huieryun.datalimit.consts.DataLimitConst.MAIN_TABLE_ALIAS;
import static com.brasanor.huieryun.datalimit.consts.DataLimitConst.MAIN_TABLE_ALIAS_IN_ORIGIN_QUERY;

@Intercepts({@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})})
public class DataLimitIntercept implements Interceptor {

    private static final Logger logger = LoggerFactory.getLogger(DataLimitIntercept.class);

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        //获取StatementHandler
        StatementHandler statementHandler = (StatementHandler)invocation.getTarget();
        // A MetaObject lets the code read the handler's nested parameterHandler.mappedStatement by
        // property path.
        MetaObject metaObject = MetaObject.forObject(
            statementHandler,
            SystemMetaObject.DEFAULT_OBJECT_FACTORY,
            SystemMetaObject.DEFAULT_OBJECT_WRAPPER_FACTORY,
            new DefaultReflectorFactory());

        //获取MappedStatement
        MappedStatement mappedStatement = (MappedStatement)metaObject.getValue("parameterHandler.mappedStatement");

        // 只对查询语句进行拦截
        String sqlType = mappedStatement.getSqlCommandType().toString();
        if (sqlType.equals(SqlCommandType.SELECT.toString())) {
            //通过mappedStatement, 获取id的class对象
            Class<?> classType = Class.forName(mappedStatement.getId().substring(0, mappedStatement.getId().lastIndexOf(".")));
            Class<?> eoClass = EoUtil.getEoClass(classType);
            Table tableAnnotation = eoClass.getAnnotation(Table.class);
            String tableName = tableAnnotation.name();
            // These are the fragments DataLimitAspect stored under the same @Table name; an empty
            // list means nothing is added.
            List<String> subQueryList = DataLimitContext.getLimitRule(tableName);

            Long userId = ServiceContext.getContext().getRequestUserId();
            // Without a request user or without rules the SQL is left unchanged; a missing user
            // alone is not logged.
            if (userId == null || CollectionUtils.isEmpty(subQueryList)) {
                if (CollectionUtils.isEmpty(subQueryList)) {
                    logger.debug("{} 没有找到规则，可能是用户下没有配置规则或者当前正在执行Das下的exists方法,userId:{}", tableName, userId);
                }
                return invocation.proceed();
            }

            BoundSql boundSql = statementHandler.getBoundSql();

            String originalSql = boundSql.getSql();
            logger.debug("mybatis数据权限拦截器拦截到 {}表 查询:{}", tableName, originalSql);

            // PageHelper 的 count 查询在外层包了一层 count, 先取出内层的真实SQL再处理
            boolean isPageHelperCountQuery = SqlUtil.isPageHelperCountQuery(originalSql);
            if (isPageHelperCountQuery) {
                logger.debug("有外层count");
                originalSql = SqlUtil.getRealSql(originalSql);
            }
            try {
                // 先从SQL语句中解析出当前表的别名，
                String mainTableAlias = SqlUtil.getTableAlias(tableName, originalSql);

                // 找不到对应别名，则在表名后直接加别名来表示该主表的别名。
                if (StringUtils.isEmpty(mainTableAlias)) {
                    // When no alias is found, a fixed alias is added after the table name so the
                    // fragments still have a main-table reference to bind to.
                    mainTableAlias = MAIN_TABLE_ALIAS_IN_ORIGIN_QUERY;
                    originalSql = SqlUtil.addTableAlias(tableName, MAIN_TABLE_ALIAS_IN_ORIGIN_QUERY, originalSql);
                }
                for (String subQuery : subQueryList) {
                    if (StringUtils.isEmpty(subQuery)) {
                        continue;
                    }
                    // Example: MAIN_TABLE_ALIAS.owner_id = CURRENT_USER_ID with alias o and user
                    // 42 becomes o.owner_id = 42.
                    subQuery = subQuery
                        .replace(MAIN_TABLE_ALIAS, mainTableAlias)
                        .replace(CURRENT_USER_ID, String.valueOf(userId));
                    // Fragments are appended one after another in list order, each to the result
                    // of the previous one.
                    originalSql = SqlUtil.appendDataLimit(originalSql, subQuery);
                }
                if (isPageHelperCountQuery) {
                    // Rebuilds a count over the filtered SQL with "0" as the counted item, so the
                    // page total matches the filtered rows.
                    originalSql = SqlUtil.getSimpleCountSql(originalSql, COUNT_QUERY_ITEM);
                }
                // The rewritten SQL replaces the bound SQL used when the statement is prepared;
                // its parameter mappings are untouched, so fragments must carry their values
                // inline.
                SqlUtil.appendSql(boundSql, originalSql);
                logger.debug("mybatis数据权限拦截器：{}表 改写后的查询:{}", tableName, originalSql);
            } catch (Exception e) {
                /*
                 * 如果改写SQL时失败，则不允许返回，防止SQL查询了未授权的数据。
                 */
                logger.error(e.getMessage(), e);
                throw new RuntimeException("数据权限拦截器追加权限SQL失败,终止查询！");
            }

        }
        // INSERT, UPDATE and DELETE statements reach this line unchanged, as do rewritten SELECTs.
        return invocation.proceed();
    }

    @Override
    public Object plugin(Object target) {
        // Only StatementHandler objects are wrapped, since prepare is the only intercepted method.
        if (target instanceof StatementHandler) {
            return Plugin.wrap(target, this);
        } else {
            return target;
        }
    }

    // No plugin properties are read.
    @Override
    public void setProperties(Properties properties) {

    }
}
