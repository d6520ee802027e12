/*
 * Operators a paging Filter applies between its property and its value.
 */
package com.brasanor.huieryun.core.model.page;

/**
 * 分页查询过滤条件的操作符
 */
public enum Conditions {
    eq, ne, gt, lt, ge, le, like, in, isNull, isNotNull
}
