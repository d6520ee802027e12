/*
 * Finds a field by name on a class or its superclasses, stopping before Object.
 */
package com.brasanor.util;

import java.lang.reflect.Field;

/**
 * 〈反射工具〉<br>
 */
public class ReflectUtil {
    /**
     * 取类或其父类中声明的字段
     */
    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        // getDeclaredField also sees private fields, and the subclass is tried first, so its field
        // wins over a hidden parent field.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // 继续找父类
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }
}
