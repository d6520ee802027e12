package com.baomidou.mybatisplus.core.metadata;

import com.baomidou.mybatisplus.extension.plugins.handler.TenantLineHandler;
import com.baomidou.mybatisplus.extension.plugins.inner.TenantLineInnerInterceptor;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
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
        	return super.builderExpression(null, table);
        }
		// 自定义判断行为
		boolean[] hasTenantIdCondition = { false };
		currentExpression.accept(new ExpressionVisitorAdapter() {
			@Override
			protected void visitBinaryExpression(BinaryExpression expr) {
				if (expr.getLeftExpression() instanceof Column) {
					Column column = (Column) expr.getLeftExpression();
					if (column.getColumnName().equalsIgnoreCase("tenant_id")) {
						hasTenantIdCondition[0] = true;
						return;
					}
				}
				expr.getLeftExpression().accept(this);
				expr.getRightExpression().accept(this);
			}
		});

		return hasTenantIdCondition[0] ? currentExpression : super.builderExpression(currentExpression, table);
	}
}
