/*
 * Lombok generates the accessors and a constructor taking column, entity, attribute, display
 * attribute and dictionary in that order.
 */
package com.brasanor.huieryun.bundle.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 列的数据来源：引用的表和列，或字典
 */
@Data
@AllArgsConstructor
public class ColumnSource {

    /**
     * 列名
     */
    private String column;
    private String sourceEntity;
    private String sourceAttr;
    private String sourceDisplayAttr;
    private String sourceDict;
}
