/*
 * Parses one rule group with JSqlParser, flattens its top-level OR chain into separate terms,
 * rewrites each term's unqualified columns in place and prints each term back as SQL text. Column
 * names resolve against the EO class: a non-blank @Column name wins, otherwise the property name
 * goes through CamelToUnderline, and names that are not fields are kept as written.
 */
package com.brasanor.huieryun.datalimit.utils;

import com.brasanor.eo.CamelToUnderline;
import com.brasanor.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;

import static com.brasanor.huieryun.datalimit.consts.DataLimitConst.CURRENT_USER_ID;
import static com.brasanor.huieryun.datalimit.consts.DataLimitConst.MAIN_TABLE_ALIAS;

/**
 * 数据权限分组规则解析：把一组以OR连接的条件解析为主表上的SQL条件列表
 * <p>
 * 条件中未带表名的列都是主表的列(可写属性名，按EO的@Column或驼峰转下划线换成列名)，
 * 解析后加上主表别名占位符 MAIN_TABLE_ALIAS；CURRENT_USER_ID 保留，执行SQL时替换为当前用户ID。
 * 例：owner_id = CURRENT_USER_ID OR deptId IN (1,2) 解析为
 * [MAIN_TABLE_ALIAS.owner_id = CURRENT_USER_ID, MAIN_TABLE_ALIAS.dept_id IN (1, 2)]
 */
public class RuleResolver {

    public List<String> resolve2Sql(Class<?> eoClass, String groupRule) {
        Expression expression;
        try {
            // The false flag turns off JSqlParser's complex parsing; a syntax error becomes an
            // IllegalArgumentException that carries the rule text.
            expression = CCJSqlParserUtil.parseCondExpression(groupRule, false);
        } catch (JSQLParserException e) {
            throw new IllegalArgumentException("数据权限规则无法解析: " + groupRule, e);
        }
        List<Expression> terms = new ArrayList<>();
        // Only OR at the top level, or inside one enclosing pair of parentheses, is split, so a
        // AND (b OR c) stays a single term.
        splitOr(expression, terms);
        List<String> conditions = new ArrayList<>(terms.size());
        for (Expression term : terms) {
            // The adapter visits every column inside the term, including nested expressions and IN
            // operands.
            term.accept(new ExpressionVisitorAdapter() {
                @Override
                public void visit(net.sf.jsqlparser.schema.Column column) {
                    // CURRENT_USER_ID parses as a bare column, so it is excluded by name to
                    // survive as a placeholder; columns that already name a table, such as t.x,
                    // are left alone.
                    if (column.getTable() == null && !CURRENT_USER_ID.equals(column.getColumnName())) {
                        column.setColumnName(columnName(eoClass, column.getColumnName()));
                        column.setTable(new Table(MAIN_TABLE_ALIAS));
                    }
                }
            });
            // toString prints the rewritten tree, so spacing and parentheses follow JSqlParser's
            // formatting, not the rule text.
            conditions.add(term.toString());
        }
        return conditions;
    }

    /**
     * Recursion goes left before right, keeping terms in written order: a OR (b OR c) yields [a,
     * b, c], while ((a OR b)) is not unwrapped and stays one term.
     */
    private static void splitOr(Expression expression, List<Expression> terms) {
        if (expression instanceof OrExpression) {
            splitOr(((OrExpression) expression).getLeftExpression(), terms);
            splitOr(((OrExpression) expression).getRightExpression(), terms);
        } else if (expression instanceof Parenthesis && ((Parenthesis) expression).getExpression() instanceof OrExpression) {
            splitOr(((Parenthesis) expression).getExpression(), terms);
        } else {
            terms.add(expression);
        }
    }

    /**
     * 属性名换成列名；不是EO属性时按列名原样使用
     */
    private static String columnName(Class<?> eoClass, String name) {
        // A field without a usable @Column name is converted, so deptId gives dept_id; owner_id is
        // not a field, so it comes back unchanged through NoSuchFieldException.
        try {
            Field field = ReflectUtil.getField(eoClass, name);
            Column column = field.getAnnotation(Column.class);
            return column != null && !column.name().isEmpty() ? column.name() : CamelToUnderline.camelToUnderline(name);
        } catch (NoSuchFieldException e) {
            return name;
        }
    }
}
