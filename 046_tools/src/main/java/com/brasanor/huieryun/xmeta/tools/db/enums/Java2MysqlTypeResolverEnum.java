/*
 * Maps Java classes to MySQL column types. Enum order matters because reverse lookups by type
 * string take the first constant that matches.
 */
package com.brasanor.huieryun.xmeta.tools.db.enums;

import com.brasanor.huieryun.xmeta.tools.db.Java2SqlTypeResolver;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Java 到 SQL类型的转化
 */
public enum Java2MysqlTypeResolverEnum implements Java2SqlTypeResolver {

    BOOLEAN(Boolean.class, "TINYINT(1)"),
    INTEGER(Integer.class, "INTEGER"),
    LONG(Long.class, "BIGINT"),
    FLOAT(Float.class, "FLOAT"),
    DOUBLE(Double.class, "DOUBLE"),
    /**
     * "SMALLINT" maps back to Short.class, not Byte.class or short.class.
     */
    SHORT(Short.class, "SMALLINT"),
    BYTE(Byte.class, "SMALLINT"),

    NUMBER(Number.class, "DECIMAL(38)"),
    BIG_INTEGER(BigInteger.class, "BIGINT"),
    BIG_DECIMAL(BigDecimal.class, "DECIMAL(38)"),

    STRING(String.class, "VARCHAR"),
    CHARACTER(Character.class, "CHAR(1)"),

    DATE(java.sql.Date.class, "DATE"),
    /**
     * "DATETIME" maps back to java.util.Date, because DATE_2 comes before TIMESTAMP.
     */
    DATE_2(java.util.Date.class, "DATETIME"),
    TIME(java.sql.Time.class, "TIME"),
    TIMESTAMP(java.sql.Timestamp.class, "DATETIME"),

    /**
     * Every primitive entry repeats a type string already used by an earlier boxed entry, so
     * reverse lookups here always return boxed classes.
     */
    BOOLEAN_BASIC(boolean.class, "TINYINT(1)"),
    INT(int.class, "INTEGER"),
    LONG_BASIC(long.class, "BIGINT"),
    FLOAT_BASIC(float.class, "FLOAT"),
    DOUBLE_BASIC(double.class, "DOUBLE"),
    SHORT_BASIC(short.class, "SMALLINT"),
    BYTE_BASIC(byte.class, "SMALLINT"),
    CHAR(char.class, "CHAR(1)"),
    ;

    private Class<?> javaType;
    private String sqlType;

    Java2MysqlTypeResolverEnum(Class<?> javaType, String sqlType) {
        this.javaType = javaType;
        this.sqlType = sqlType;
    }

    @Override
    public String sqlType() {
        return sqlType;
    }

    @Override
    public Class<?> javaType() {
        return javaType;
    }
}
