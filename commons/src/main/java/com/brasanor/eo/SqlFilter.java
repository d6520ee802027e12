/*
 * Immutable filter of property, operator and value, with Lombok getters; the constructor accepts
 * any combination, including a null value, without checking it against the operator.
 */
package com.brasanor.eo;

import java.io.Serializable;

import lombok.Getter;

/**
 * 〈查询过滤条件〉<br>
 * property可为属性名(驼峰)或列名(下划线)。
 */
@Getter
public class SqlFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Operator {
        eq, ne, gt, lt, ge, le, like, in, isNull, isNotNull
    }

    private final String property;

    private final Operator operator;

    private final Object value;

    public SqlFilter(String property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }
}
