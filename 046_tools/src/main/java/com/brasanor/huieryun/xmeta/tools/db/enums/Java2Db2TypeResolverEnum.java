/*
 * Maps Java classes to DB2 column types. Each boxed and primitive type has its own constant
 * because lookup compares classes by identity. Several classes share one type string, so the
 * reverse lookup returns whichever of them is declared first.
 */
package com.brasanor.huieryun.xmeta.tools.db.enums;

import com.brasanor.huieryun.xmeta.tools.db.Java2SqlTypeResolver;

import java.math.BigDecimal;
import java.math.BigInteger;

public enum Java2Db2TypeResolverEnum implements Java2SqlTypeResolver {

    /**
     * A reverse lookup of "SMALLINT" returns Boolean.class, because BOOLEAN comes before SHORT,
     * BYTE and the primitive entries.
     */
    BOOLEAN(Boolean.class, "SMALLINT"),
    INTEGER(Integer.class, "INTEGER"),
    LONG(Long.class, "BIGINT"),
    FLOAT(Float.class, "FLOAT"),
    /**
     * Float and double share "FLOAT", so "FLOAT" maps back to Float.class.
     */
    DOUBLE(Double.class, "FLOAT"),
    SHORT(Short.class, "SMALLINT"),
    BYTE(Byte.class, "SMALLINT"),
    CHARACTER(Character.class, "CHAR(1)"),

    BOOLEAN_BASIC(boolean.class, "SMALLINT"),
    INT(int.class, "INTEGER"),
    LONG_BASIC(long.class, "BIGINT"),
    FLOAT_BASIC(float.class, "FLOAT"),
    DOUBLE_BASIC(double.class, "FLOAT"),
    SHORT_BASIC(short.class, "SMALLINT"),
    BYTE_BASIC(byte.class, "SMALLINT"),
    CHAR(char.class, "CHAR(1)"),

    NUMBER(Number.class, "DECIMAL(15)"),
    BIG_INTEGER(BigInteger.class, "BIGINT"),
    BIG_DECIMAL(BigDecimal.class, "DECIMAL(15)"),

    STRING(String.class, "VARCHAR"),

    DATE(java.sql.Date.class, "DATE"),
    /**
     * "TIMESTAMP" maps back to java.util.Date, not java.sql.Timestamp, because DATE_2 is declared
     * first.
     */
    DATE_2(java.util.Date.class, "TIMESTAMP"),
    TIME(java.sql.Time.class, "TIME"),
    TIMESTAMP(java.sql.Timestamp.class, "TIMESTAMP"),
    ;

    private Class<?> javaType;
    private String sqlType;

    Java2Db2TypeResolverEnum(Class<?> javaType, String sqlType) {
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
