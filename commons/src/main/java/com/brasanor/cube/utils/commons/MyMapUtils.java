/*
 * Helpers for maps whose values are lists or inner maps; missing levels are created with
 * computeIfAbsent, so callers need not fill keys in advance. New lists are ArrayList and new inner
 * maps HashMap.
 */
package com.brasanor.cube.utils.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多层Map的追加与读取
 */
public final class MyMapUtils {

    private MyMapUtils() {
    }

    /**
     * 向 key -> 列表 的Map追加元素，列表不存在时创建
     */
    public static <K, V> void appendElement2ListMap(Map<K, List<V>> map, K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /**
     * 向 key1 -> key2 -> 列表 的Map追加元素，中间层不存在时创建
     */
    public static <K1, K2, V> void appendDoubleLevelListMap(Map<K1, Map<K2, List<V>>> map, K1 key1, K2 key2, V value) {
        // Reuses the single-level helper on the inner map, e.g. key1 "a" and key2 "b" on an empty
        // map give {a={b=[value]}}.
        appendElement2ListMap(map.computeIfAbsent(key1, k -> new HashMap<>()), key2, value);
    }

    /**
     * 向 key1 -> key2 -> 值 的Map放入值，中间层不存在时创建
     */
    public static <K1, K2, V> void appendDoubleLevelMap(Map<K1, Map<K2, V>> map, K1 key1, K2 key2, V value) {
        // Replaces any value already stored under key2.
        map.computeIfAbsent(key1, k -> new HashMap<>()).put(key2, value);
    }

    /**
     * 读取 key1 -> key2 对应的值，任一层不存在时返回null
     */
    public static <K1, K2, V> V getEntityElement(Map<K1, Map<K2, V>> map, K1 key1, K2 key2) {
        Map<K2, V> inner = map.get(key1);
        // A missing outer key gives null without creating an inner map, so reading never changes
        // the map.
        return inner == null ? null : inner.get(key2);
    }
}
