/*
 * Contract pairing one Java class with one SQL column type string.
 */
package com.brasanor.huieryun.xmeta.tools.db;

public interface Java2SqlTypeResolver {

    /**
     * SQL类型
     */
    String sqlType();

    /**
     * Java原始类型
     */
    Class<?> javaType();
}
