/*
 * Integer codes 0, 1 and 2 for the kind of page selection field.
 */
package com.brasanor.huieryun.bundle.constant;

/**
 * 页面选择条件字段分类.
 */
public interface SelectTypeConstants {

    Integer TEXT_FIELD = 0;
    Integer SINGLE_SELECT = 1;
    Integer MULTI_SELECT = 2;
}
