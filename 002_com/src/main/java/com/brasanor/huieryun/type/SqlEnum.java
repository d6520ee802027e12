/*
 * Two SQL dialect names, MySQL and Oracle.
 */
package com.brasanor.huieryun.type;

/**
 * SQL方言(已不再使用，分页由分页插件按数据源决定)
 */
public enum SqlEnum {
    MYSQL, ORACLE
}
