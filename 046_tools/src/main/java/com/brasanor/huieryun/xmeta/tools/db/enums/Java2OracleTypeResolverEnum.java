/*
 * Maps Java classes to Oracle column types, which are almost all NUMBER variants or DATE. Because
 * so many classes share type strings, the reverse lookup returns the earliest declared constant.
 */
package com.brasanor.huieryun.xmeta.tools.db.enums;

import com.brasanor.huieryun.xmeta.tools.db.Java2SqlTypeResolver;

import java.math.BigDecimal;
import java.math.BigInteger;

public enum Java2OracleTypeResolverEnum implements Java2SqlTypeResolver {

    BOOLEAN(Boolean.class, "NUMBER(1)"),
    INTEGER(Integer.class, "NUMBER(10)"),
    LONG(Long.class, "NUMBER(19)"),
    /**
     * Float and Double both map to "NUMBER(19,4)", which maps back to Float.class.
     */
    FLOAT(Float.class, "NUMBER(19,4)"),
    DOUBLE(Double.class, "NUMBER(19,4)"),
    SHORT(Short.class, "NUMBER(5)"),
    BYTE(Byte.class, "NUMBER(3)"),

    /**
     * "NUMBER(38)" maps back to Number.class for all three big-number classes.
     */
    NUMBER(Number.class, "NUMBER(38)"),
    BIG_INTEGER(BigInteger.class, "NUMBER(38)"),
    BIG_DECIMAL(BigDecimal.class, "NUMBER(38)"),

    STRING(String.class, "VARCHAR"),
    CHARACTER(Character.class, "CHAR(1)"),

    /**
     * Every date and time class becomes "DATE", which maps back to java.sql.Date.
     */
    DATE(java.sql.Date.class, "DATE"),
    DATE_2(java.util.Date.class, "DATE"),
    TIME(java.sql.Time.class, "DATE"),
    TIMESTAMP(java.sql.Timestamp.class, "DATE"),

    BOOLEAN_BASIC(boolean.class, "NUMBER(1)"),
    INT(int.class, "NUMBER(10)"),
    LONG_BASIC(long.class, "NUMBER(19)"),
    FLOAT_BASIC(float.class, "NUMBER(19,4)"),
    DOUBLE_BASIC(double.class, "NUMBER(19,4)"),
    SHORT_BASIC(short.class, "NUMBER(5)"),
    BYTE_BASIC(byte.class, "NUMBER(3)"),
    CHAR(char.class, "CHAR(1)"),
    ;

    private Class<?> javaType;
    private String sqlType;

    Java2OracleTypeResolverEnum(Class<?> javaType, String sqlType) {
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
