/*
 * Integer codes 0 to 4 classifying the value type of a page field.
 */
package com.brasanor.huieryun.bundle.constant;

/**
 * 页面字段值分类.
 */
public interface ValueTypeConstants {

    Integer TEXT = 0;
    Integer INTEGER = 1;
    Integer BOOLEAN = 2;
    Integer DATE = 3;
    Integer DECIMAL = 4;
}
