/*
 * Collects declared fields up the class chain, subclass first, stopping before Object; static
 * fields are included, and a null class gives an empty list.
 */
package com.brasanor.cube.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 〈反射工具〉<br>
 */
public class ReflectUtil {

    /**
     * 获取类的所有属性，包括父类的属性（子类在前）
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }
}
