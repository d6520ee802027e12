/*
 * Maps Java classes to Sybase column types, with separate constants for boxed and primitive types.
 * Reverse lookups take the first constant whose type string matches.
 */
package com.brasanor.huieryun.xmeta.tools.db.enums;

import com.brasanor.huieryun.xmeta.tools.db.Java2SqlTypeResolver;

import java.math.BigDecimal;
import java.math.BigInteger;

public enum Java2SybaseTypeResolverEnum implements Java2SqlTypeResolver {

    BOOLEAN(Boolean.class, "BIT"),
    INTEGER(Integer.class, "INTEGER"),
    /**
     * Long uses "NUMERIC(19)", which is distinct from the "NUMERIC(38)" used for big numbers, so
     * it maps back to Long.class.
     */
    LONG(Long.class, "NUMERIC(19)"),
    FLOAT(Float.class, "FLOAT(16)"),
    DOUBLE(Double.class, "FLOAT(32)"),
    SHORT(Short.class, "SMALLINT"),
    BYTE(Byte.class, "SMALLINT"),

    /**
     * "NUMERIC(38)" maps back to Number.class.
     */
    NUMBER(Number.class, "NUMERIC(38)"),
    BIG_INTEGER(BigInteger.class, "NUMERIC(38)"),
    BIG_DECIMAL(BigDecimal.class, "NUMERIC(38)"),

    STRING(String.class, "VARCHAR"),
    CHARACTER(Character.class, "CHAR(1)"),

    /**
     * All date and time classes become "DATETIME", which maps back to java.sql.Date.
     */
    DATE(java.sql.Date.class, "DATETIME"),
    DATE_2(java.util.Date.class, "DATETIME"),
    TIME(java.sql.Time.class, "DATETIME"),
    TIMESTAMP(java.sql.Timestamp.class, "DATETIME"),

    BOOLEAN_BASIC(boolean.class, "BIT"),
    INT(int.class, "INTEGER"),
    LONG_BASIC(long.class, "NUMERIC(19)"),
    FLOAT_BASIC(float.class, "FLOAT(16)"),
    DOUBLE_BASIC(double.class, "FLOAT(32)"),
    SHORT_BASIC(short.class, "SMALLINT"),
    BYTE_BASIC(byte.class, "SMALLINT"),
    CHAR(char.class, "CHAR(1)"),
    ;

    private Class<?> javaType;
    private String sqlType;

    Java2SybaseTypeResolverEnum(Class<?> javaType, String sqlType) {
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
