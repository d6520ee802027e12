/*
 * Lombok data model for a table-shaped default value: a list of column headers and a list of rows.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 表格类型配置项的默认值
 */
@Data
public class TabularDto {

    private List<Header> headers;
    /**
     * Rows are typed as List<Object>, so entries need not be Row instances.
     */
    private List<Object> rows;

    /**
     * 表头
     */
    @Data
    public static class Header {
        private String code;
        private String name;
        private String remark;
    }

    /**
     * 一行的列值
     */
    @Data
    public static class Row {
        private Map<String, String> values;
    }
}
