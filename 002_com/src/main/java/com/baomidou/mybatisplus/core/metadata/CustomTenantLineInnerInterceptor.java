/*
 * Extends the tenant-line interceptor so that it leaves a WHERE expression alone when that
 * expression already holds a tenant_id equality on the same table. builderExpression walks the
 * existing expression with a visitor that descends only through AND chains and parentheses. Only
 * when no match is found does it let the parent append its tenant condition.
 */
package com.baomidou.mybatisplus.core.metadata;

import com.baomidou.mybatisplus.extension.plugins.handler.TenantLineHandler;
import com.baomidou.mybatisplus.extension.plugins.inner.TenantLineInnerInterceptor;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;

public class CustomTenantLineInnerInterceptor extends TenantLineInnerInterceptor {

	public CustomTenantLineInnerInterceptor() {
		super();
	}

	public CustomTenantLineInnerInterceptor(TenantLineHandler tenantLineHandler) {
		super(tenantLineHandler);
	}

	/**
	 * Description: 重写方法（租户条件sql语句增强）<br>
	 * 已有tenant_id条件时不再追加租户条件
	 */
	@Override
	protected Expression builderExpression(Expression currentExpression, Table table) {
		
        if (null == currentExpression) {
        	// With no existing condition there is nothing to inspect, so the parent builds the
        	// tenant condition alone.
        	return super.builderExpression(null, table);
        }
		// 自定义判断行为
		boolean[] hasTenantIdCondition = { false };
		if (isAndOperand(currentExpression)) currentExpression.accept(new ExpressionVisitorAdapter() {
			@Override
			protected void visitBinaryExpression(BinaryExpression expr) {
				// Only column = value with the column on the left counts; "1 = tenant_id" or
				// "tenant_id IN (...)" do not stop the append.
				if (expr instanceof EqualsTo && expr.getLeftExpression() instanceof Column) {
					Column column = (Column) expr.getLeftExpression();
					if (column.getColumnName().equalsIgnoreCase("tenant_id") && isColumnOfTable(column, table)) {
						hasTenantIdCondition[0] = true;
						return;
					}
				}
				// Overriding visitBinaryExpression stops the adapter's default descent, so OR is
				// never entered, e.g. "a = 1 OR tenant_id = 2" still gets the tenant condition.
				if (expr instanceof AndExpression) {
					if (isAndOperand(expr.getLeftExpression())) {
						expr.getLeftExpression().accept(this);
					}
					if (isAndOperand(expr.getRightExpression())) {
						expr.getRightExpression().accept(this);
					}
				}
			}

			@Override
			public void visit(Parenthesis parenthesis) {
				// Parentheses are unwrapped, so "(tenant_id = 2 AND b = 3)" is recognized.
				if (isAndOperand(parenthesis.getExpression())) {
					parenthesis.getExpression().accept(this);
				}
			}
		});

		return hasTenantIdCondition[0] ? currentExpression : super.builderExpression(currentExpression, table);
	}

	private static boolean isAndOperand(Expression expression) {
		return expression instanceof BinaryExpression || expression instanceof Parenthesis;
	}

	private boolean isColumnOfTable(Column column, Table table) {
		Table colTable = column.getTable();
		// An unqualified column is taken to belong to the current table.
		if (colTable == null || colTable.getName() == null) {
			return true;
		}
		String name = colTable.getName();
		// A qualifier matches the alias or the table name, ignoring case, e.g. "u.tenant_id"
		// matches "user u".
		if (table.getAlias() != null && name.equalsIgnoreCase(table.getAlias().getName())) {
			return true;
		}
		return name.equalsIgnoreCase(table.getName());
	}
}
