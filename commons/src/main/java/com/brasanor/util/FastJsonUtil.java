package com.brasanor.util;

import com.alibaba.fastjson.JSON;

/**
 * 〈JSON工具，基于FastJson〉<br>
 */
public class FastJsonUtil {

    public static String toJSONString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
