/*
 * Lombok data holder mapping each table name to a map from column name to its ColumnSource, tagged
 * with the bundle's groupId, artifactId and version.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.Map;

import lombok.Data;

/**
 * 表的列数据来源，写入META-INF/bundle-eo-ref-table.json
 */
@Data
public class ColumnSourceDto {

    private String groupId;
    private String artifactId;
    private String version;
    /**
     * 表名 -> (列名 -> 来源)
     */
    private Map<String, Map<String, ColumnSource>> refTableMap;
}
