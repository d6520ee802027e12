/*
 * One paging filter whose accessors, equality and two constructors come from Lombok; the
 * all-arguments constructor takes property, operator, value in that order.
 */
package com.brasanor.huieryun.core.model.page;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页查询过滤条件：属性(或列) 操作符 值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Filter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String property;

    private Conditions operator;

    private Object value;
}
