/*
 * Helpers that add values to maps of lists and to two-level maps of lists, creating any inner map
 * or list that is missing or null along the way. getVs returns the list stored in the map itself,
 * so each append lands directly in the caller's map.
 */
package com.brasanor.huieryun.liquibase.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 简化map操作工具
 */
public class MapUtils {

    /**
     * 对 map<K, list<V>>类型的结构添加新的元素
     */
    public static <K, V> void append2ListMap(K key, Map<K, List<V>> map, V entity) {
        List<V> list = getVs(key, map);

        list.add(entity);
    }

    /**
     * 对 map<K, list<V>>类型的结构添加新的元素(保证list中元素唯一，必须要重写类.equals()方法)
     */
    public static <K, V> void appendUnique2ListMap(K key, Map<K, List<V>> map, V entity) {
        List<V> list = getVs(key, map);
        // Uniqueness rests on equals and a linear scan of the list; if the class does not override
        // equals, only the same instance counts as a duplicate.
        if(list.contains(entity)) {
            return;
        }

        list.add(entity);
    }

    /**
     * 对双层deck Map结构添加数据(保证List是唯一)
     */
    public static <K1, K2, V> void appendDoubleDeckUnique(K1 key1, K2 key2, Map<K1, Map<K2, List<V>>> map, V entity) {
        appendDoubleDeck0(key1, key2, map, entity, true);
    }

    /**
     * 对双层deck Map结构添加数据
     */
    public static <K1, K2, V> void appendDoubleDeck(K1 key1, K2 key2, Map<K1, Map<K2, List<V>>> map, V entity) {
        appendDoubleDeck0(key1, key2, map, entity, false);
    }

    private static <K1, K2, V> void appendDoubleDeck0(K1 key1, K2 key2, Map<K1, Map<K2, List<V>>> map, V entity, boolean unique) {
        if(map.containsKey(key1)) {
            Map<K2, List<V>> nameRecordMap = map.get(key1);
            // A key that is present but maps to null gets a fresh inner map, just as getVs does
            // for lists.
            if(nameRecordMap == null) {
                nameRecordMap = new HashMap<>();
                map.put(key1, nameRecordMap);
            }
                if(unique) {
                appendUnique2ListMap(key2, nameRecordMap, entity);
            } else {
                append2ListMap(key2, nameRecordMap, entity);
            }
        } else {
            // A new outer key needs no duplicate check, since its list starts out holding only
            // this entity.
            List<V> list = new LinkedList<>();
            Map<K2, List<V>> nameRecordMap = new HashMap<>();
            list.add(entity);
            nameRecordMap.put(key2, list);

            map.put(key1, nameRecordMap);
        }
    }

    private static <K, V> List<V> getVs(K key, Map<K, List<V>> map) {
        List<V> list;
        if(map.containsKey(key)) {
            // A key mapped to null is handled like an absent key and gets a new list.
            list = map.get(key);
            if(list == null) {
                list = new LinkedList<>();
                map.put(key, list);
            }
        } else {
            list = new LinkedList<>();
            map.put(key, list);
        }

        return list;
    }
}
