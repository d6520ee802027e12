package com.brasanor.cube.utils.bean;

import org.springframework.beans.BeanUtils;

/**
 * 〈Bean属性复制〉<br>
 */
public class CubeBeanUtils {

    /**
     * 把source的属性复制到target，忽略ignoreProperties中的属性
     *
     * @param target           目标对象
     * @param source           源对象
     * @param ignoreProperties 不复制的属性名
     */
    public static void copyProperties(Object target, Object source, String... ignoreProperties) {
        BeanUtils.copyProperties(source, target, ignoreProperties);
    }
}
