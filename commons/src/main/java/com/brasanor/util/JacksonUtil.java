/*
 * Converts between objects and JSON through one shared ObjectMapper that skips properties the
 * target type lacks. Reads return null for null text, and Jackson processing errors are wrapped in
 * BusinessRuntimeException; toMap goes through the TypeReference overload.
 */
package com.brasanor.util;

import com.brasanor.lang.BusinessRuntimeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * 〈JSON工具，基于Jackson〉<br>
 */
public class JacksonUtil {
    /**
     * A configured ObjectMapper is thread-safe, so one static instance serves every call; with
     * FAIL_ON_UNKNOWN_PROPERTIES off, {"a":1,"extra":2} reads into a class that has only a.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object value) {
        try {
            // A null value writes as the text null.
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new BusinessRuntimeException("对象转JSON失败", e);
        }
    }

    public static <T> T readValue(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new BusinessRuntimeException("JSON转对象失败", e);
        }
    }

    public static <T> T readValue(String json, TypeReference<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new BusinessRuntimeException("JSON转对象失败", e);
        }
    }

    public static Map<String, Object> toMap(String json) {
        // The anonymous subclass keeps Map<String, Object> at run time; nested objects come back
        // as maps and arrays as lists.
        return readValue(json, new TypeReference<Map<String, Object>>() {
        });
    }
}
