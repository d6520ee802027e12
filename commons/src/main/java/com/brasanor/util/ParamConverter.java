/*
 * Turns any value into an Object array: null gives an empty array, a non-array a one-element
 * array.
 */
package com.brasanor.util;

import java.lang.reflect.Array;

/**
 * 〈参数转换〉<br>
 */
public class ParamConverter {
    /**
     * 把任意数组(含基本类型数组)转为Object数组，非数组时包成单元素数组
     */
    public static Object[] objectToArray(Object array) {
        if (array == null) {
            return new Object[0];
        }
        if (!array.getClass().isArray()) {
            return new Object[]{array};
        }
        int length = Array.getLength(array);
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            // Array.get boxes primitive elements, so int[]{1, 2} becomes Integer 1 and 2.
            result[i] = Array.get(array, i);
        }
        return result;
    }
}
