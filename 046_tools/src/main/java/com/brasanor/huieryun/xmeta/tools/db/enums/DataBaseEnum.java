/*
 * Known database kinds; dataBase finds a constant by name, ignoring case, and returns null when
 * none matches.
 */
package com.brasanor.huieryun.xmeta.tools.db.enums;

public enum DataBaseEnum {
    ORACLE,
    MYSQL,
    SQLSERVER,
    SYBASE,
    DB2,
    OTHER;

    public static DataBaseEnum dataBase(String dbType) {
        for (DataBaseEnum baseEnum : values()) {
            if (baseEnum.name().equals(dbType.toUpperCase())) {
                return baseEnum;
            }
        }
        return null;
    }
}
