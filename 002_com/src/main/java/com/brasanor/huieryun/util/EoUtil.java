/*
 * Reflection helpers that read an entity type from generic type arguments: one walks a class's
 * superclass chain, the other recursively walks a mapper interface's parent interfaces. Both
 * return null instead of throwing when no concrete class argument is found.
 */
package com.brasanor.huieryun.util;

import com.baomidou.mybatisplus.core.mapper.Mapper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * EO类型工具：从Das或Mapper的泛型参数上取EO类型
 */
public final class EoUtil {

    private EoUtil() {
    }

    /**
     * 从Das子类(也可以是它的CGLIB代理类)向上找到第一个带泛型参数的父类，返回第一个泛型参数；找不到时为null
     *
     * @param clazz Das类
     * @return EO类型
     */
    public static Class<?> getGenericClass(Class<?> clazz) {
        // A CGLIB proxy's generic superclass is a plain class, so the loop moves on to the proxied
        // class; for Foo extends Base<FooEo, Long> the answer is FooEo.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            Type superType = current.getGenericSuperclass();
            // The first parameterized superclass ends the search even when its argument is a type
            // variable, which returns null rather than looking higher.
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return argument instanceof Class ? (Class<?>) argument : null;
            }
        }
        return null;
    }

    /**
     * 取Mapper接口在BaseMapper上声明的实体类型；找不到时为null
     *
     * @param mapperInterface Mapper接口
     * @return EO类型
     */
    public static Class<?> getEoClass(Class<?> mapperInterface) {
        for (Type type : mapperInterface.getGenericInterfaces()) {
            // Raw parent interfaces are handled too, so an interface extending a mapper without
            // type arguments is still searched through its own parents.
            Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
            // Interfaces that are not Mapper subtypes are skipped; among the rest, declaration
            // order decides which one answers first.
            if (!Mapper.class.isAssignableFrom(raw)) {
                continue;
            }
            // A concrete class argument wins at once; a type-variable argument falls through to a
            // search of raw's own parent interfaces.
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
            }
            Class<?> found = getEoClass(raw);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
