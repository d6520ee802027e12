/*
 * Immutable pair of a property name and a SortOrder, with Lombok getters and no check on either
 * argument.
 */
package com.brasanor.eo;

import com.brasanor.enums.SortOrder;

import java.io.Serializable;

import lombok.Getter;

/**
 * 〈排序条件〉<br>
 */
@Getter
public class SqlOrderBy implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;

    private final SortOrder order;

    public SqlOrderBy(String property, SortOrder order) {
        this.property = property;
        this.order = order;
    }
}
