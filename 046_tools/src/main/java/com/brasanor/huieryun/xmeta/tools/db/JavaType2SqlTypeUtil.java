/*
 * Converts between Java classes and SQL column type strings for a named database. resolvers picks
 * the mapping enum for that database name. sqlType and javaType then scan the enum's constants in
 * declaration order and return the first match, or null when nothing matches.
 */
package com.brasanor.huieryun.xmeta.tools.db;

import com.brasanor.huieryun.xmeta.tools.db.enums.DataBaseEnum;
import com.brasanor.huieryun.xmeta.tools.db.enums.Java2Db2TypeResolverEnum;
import com.brasanor.huieryun.xmeta.tools.db.enums.Java2MsSqlServerTypeResolverEnum;
import com.brasanor.huieryun.xmeta.tools.db.enums.Java2MysqlTypeResolverEnum;
import com.brasanor.huieryun.xmeta.tools.db.enums.Java2OracleTypeResolverEnum;
import com.brasanor.huieryun.xmeta.tools.db.enums.Java2OtherDbTypeResolverEnum;
import com.brasanor.huieryun.xmeta.tools.db.enums.Java2SybaseTypeResolverEnum;

/**
 * Java SQL 类型转换工具类
 */
public class JavaType2SqlTypeUtil {


    /**
     * 按数据库类型取类型映射，无法识别时按 MySQL 处理
     */
    public static Java2SqlTypeResolver[] resolvers(String dataBase) {
        // Name matching ignores case, so "oracle" selects ORACLE. An unknown name such as
        // "postgres" yields null and falls back to the MySQL table.
        DataBaseEnum dataBaseEnum = DataBaseEnum.dataBase(dataBase);
        if (dataBaseEnum == null) {
            return Java2MysqlTypeResolverEnum.values();
        }

        switch (dataBaseEnum) {
            case ORACLE:
                return Java2OracleTypeResolverEnum.values();
            case SQLSERVER:
                return Java2MsSqlServerTypeResolverEnum.values();
            case SYBASE:
                return Java2SybaseTypeResolverEnum.values();
            case DB2:
                return Java2Db2TypeResolverEnum.values();
            case OTHER:
                return Java2OtherDbTypeResolverEnum.values();
            // MYSQL has no case of its own and is handled here.
            default:
                return Java2MysqlTypeResolverEnum.values();
        }
    }

    /**
     * Java类型转SQL类型
     */
    public static String sqlType(Class<?> javaType, String dataBaseType) {
        Java2SqlTypeResolver[] resolvers = resolvers(dataBaseType);
        if (resolvers == null) {
            return null;
        }
        for (Java2SqlTypeResolver resolver : resolvers) {
            // Classes are compared by identity, so int.class and Integer.class need separate
            // entries. A Number subclass without its own entry, such as AtomicLong, does not match
            // NUMBER and gives null.
            if (resolver.javaType() == javaType) {
                return resolver.sqlType();
            }
        }
        return null;
    }

    /**
     * SQL类型转Java类型
     */
    public static Class<?> javaType(String sqlType, String dataBaseType) {
        Java2SqlTypeResolver[] resolvers = resolvers(dataBaseType);
        if (resolvers == null) {
            return null;
        }
        for (Java2SqlTypeResolver resolver : resolvers) {
            // The match is exact and case-sensitive, so "varchar" misses "VARCHAR". Where several
            // constants share a SQL type, the first one declared wins, so enum order decides the
            // reverse mapping.
            if (resolver.sqlType().equals(sqlType)) {
                return resolver.javaType();
            }
        }
        return null;
    }
}
