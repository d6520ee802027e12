/*
 * Static JSqlParser helpers that rewrite single SELECT statements for data permissions: detect and
 * unwrap a count query around the real SQL, wrap SQL back into one, find or add a table alias, and
 * AND a condition onto the WHERE. The rewriting methods parse the SQL, change the parsed tree and
 * print it with toString, so output formatting follows JSqlParser. Only a plain SELECT is
 * accepted; other statements and set-operation bodies make plainSelect throw
 * IllegalArgumentException.
 */
package com.brasanor.huieryun.datalimit.utils;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * 数据权限改写SQL的工具(基于jsqlparser)
 */
public final class SqlUtil {

    /**
     * PageHelper 包在外层的 count 查询的子查询别名
     */
    private static final String COUNT_TABLE_ALIAS = "tmp_count";

    private SqlUtil() {
    }

    /**
     * 是否为PageHelper在原SQL外包了一层的count查询：select count(0) from (原SQL) tmp_count
     */
    public static boolean isPageHelperCountQuery(String sql) {
        // A parse failure or a statement that is not a plain select means false rather than an
        // exception.
        PlainSelect select;
        try {
            select = plainSelect(sql);
        } catch (JSQLParserException | IllegalArgumentException e) {
            return false;
        }
        // The outer query must select from a subquery with no WHERE, no joins and exactly one
        // expression item; the subquery alias is not checked. select count(0) from (select * from
        // t) tmp_count gives true, and select count(0) from t gives false.
        if (!(select.getFromItem() instanceof SubSelect) || select.getWhere() != null || select.getJoins() != null
                || select.getSelectItems().size() != 1 || !(select.getSelectItems().get(0) instanceof SelectExpressionItem)) {
            return false;
        }
        Expression item = ((SelectExpressionItem) select.getSelectItems().get(0)).getExpression();
        // The name check ignores case, so COUNT(*) also matches.
        return item instanceof Function && "count".equalsIgnoreCase(((Function) item).getName());
    }

    /**
     * 取出外层count查询里的原SQL
     */
    public static String getRealSql(String countSql) throws JSQLParserException {
        // The caller must first get true from isPageHelperCountQuery; if the FROM item is a plain
        // table, the cast throws ClassCastException.
        return ((SubSelect) plainSelect(countSql).getFromItem()).getSelectBody().toString();
    }

    /**
     * 把SQL重新包成count查询
     */
    public static String getSimpleCountSql(String sql, String countItem) {
        // Plain concatenation without parsing: ("select * from t", "0") gives select count(0) from
        // (select * from t) tmp_count.
        return "select count(" + countItem + ") from (" + sql + ") " + COUNT_TABLE_ALIAS;
    }

    /**
     * 表在查询(from及join)中的别名，没有别名时为null
     */
    public static String getTableAlias(String tableName, String sql) throws JSQLParserException {
        Table table = findTable(plainSelect(sql), tableName);
        // Null covers both a missing table and a table without an alias.
        return table == null || table.getAlias() == null ? null : table.getAlias().getName();
    }

    /**
     * 给查询中的表加上别名
     */
    public static String addTableAlias(String tableName, String alias, String sql) throws JSQLParserException {
        // The parsed Statement is kept, so the alias set on the found Table appears when the whole
        // statement is printed.
        Statement statement = CCJSqlParserUtil.parse(sql);
        Table table = findTable(plainSelect(statement), tableName);
        if (table == null) {
            throw new IllegalArgumentException("查询中没有表" + tableName + ": " + sql);
        }
        // The false flag prints the alias without AS, turning from t into from t a.
        table.setAlias(new Alias(alias, false));
        return statement.toString();
    }

    /**
     * 把数据权限条件以AND追加到查询的where中
     */
    public static String appendDataLimit(String sql, String condition) throws JSQLParserException {
        Statement statement = CCJSqlParserUtil.parse(sql);
        PlainSelect select = plainSelect(statement);
        // The condition is parsed on its own; a syntax error surfaces as JSQLParserException.
        Expression limit = new Parenthesis(CCJSqlParserUtil.parseCondExpression(condition, false));
        Expression where = select.getWhere();
        // Both sides are parenthesised so an OR in either can't bind across the AND: WHERE a = 1
        // OR b = 2 plus c = 3 becomes WHERE (a = 1 OR b = 2) AND (c = 3).
        select.setWhere(where == null ? limit : new AndExpression(new Parenthesis(where), limit));
        return statement.toString();
    }

    /**
     * 用改写后的SQL替换BoundSql中的SQL
     */
    public static void appendSql(BoundSql boundSql, String sql) {
        // BoundSql offers no setter for its sql field, so MyBatis's reflection MetaObject writes
        // it; the whole text is replaced.
        SystemMetaObject.forObject(boundSql).setValue("sql", sql);
    }

    private static PlainSelect plainSelect(String sql) throws JSQLParserException {
        return plainSelect(CCJSqlParserUtil.parse(sql));
    }

    private static PlainSelect plainSelect(Statement statement) {
        if (statement instanceof Select && ((Select) statement).getSelectBody() instanceof PlainSelect) {
            return (PlainSelect) ((Select) statement).getSelectBody();
        }
        throw new IllegalArgumentException("不是单个的select查询: " + statement);
    }

    /**
     * Only the top-level FROM item and each join's right item are searched, never subqueries, and
     * the first match wins; matching ignores case after quotes are stripped, so `Demo` matches
     * demo.
     */
    private static Table findTable(PlainSelect select, String tableName) {
        List<FromItem> items = new ArrayList<>();
        items.add(select.getFromItem());
        if (select.getJoins() != null) {
            for (Join join : select.getJoins()) {
                items.add(join.getRightItem());
            }
        }
        for (FromItem item : items) {
            if (item instanceof Table && unquote(((Table) item).getName()).equalsIgnoreCase(tableName)) {
                return (Table) item;
            }
        }
        return null;
    }

    private static String unquote(String name) {
        // Removes every backtick and double quote in the name, not only those at its ends.
        return name.replace("`", "").replace("\"", "");
    }
}
