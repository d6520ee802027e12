/*
 * Provides the shared helpers behind every operation interface: prefixing cache keys with a group,
 * and converting values to and from JSON strings. The one-argument forms take the group from
 * getDefaultGroup(). The group forms leave a key unchanged when the group is blank. Collection
 * converters return null or an empty result on empty input, depending on the method, so callers
 * must check which one they get.
 */
package com.brasanor.huieryun.cache.api;

import cn.hutool.core.util.StrUtil;

import com.brasanor.util.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * 基本接口
 */
public interface IBaseOperations {

    /**
     * 连接超时时间
     */
    public static final int CONNECTION_TIMEOUT = 3000;

    /**
     * 获取当前客户端默认分组
     * @return 客户端默认分组
     */
    String getDefaultGroup();

    /**
     * 将分组的key与传入的组合为新的key
     *
     * @param key key
     * @return 返回新的key
     */
    default String combineKey(String key){
        // This form always adds a prefix, even when the default group is blank. For example,
        // "user" and "1" give "user:1", and a null group gives "null:1".
        return getDefaultGroup() + ":" + key;
    }

    /**
     * 将分组与传入的key组合为新的key
     *
     * @param group 分组
     * @param key key
     * @return 返回新的key
     */
    default String combineKey(String group,String key){
        // A blank group (null, empty or whitespace) returns the key unchanged. With group "order",
        // key "42" becomes "order:42".
        if (StrUtil.isNotBlank(group)) {
            return group + ":" +key;
        }
        return key;
    }

    /**
     * 将指定分组的key与传入的keys组合为新的keys
     * @param keys key集合
     * @return 新的key集合
     */
    default List<String> combineKeys(final List<String> keys){
        // This goes through the group-aware single-key form, so a blank default group leaves these
        // keys unprefixed, unlike combineKey(key).
        return combineKeys(getDefaultGroup(),keys);
    }

    /**
     * 将指定分组的key与传入的keys组合为新的keys
     * @param group 分组
     * @param keys key
     * @return 新的key集合
     */
    default List<String> combineKeys(String group,final List<String> keys){
        // Output order matches input order. A null list throws NullPointerException.
        List<String> templ = new ArrayList(keys.size());
        for (String key : keys){
            templ.add(combineKey(group,key));
        }

        return templ ;
    }

    /**
     * 将指定分组的key与传入的keys组合为新的keys
     * @param keys key数组
     * @return 新的key集合
     */
    default String[] combineKeys(String[] keys){
        return combineKeys(getDefaultGroup(),keys);
    }

    /**
     * 将指定分组的key与传入的keys组合为新的keys
     * @param group 分组
     * @param keys key数组
     * @return 新的key集合
     */
    default String[] combineKeys(String group,String[] keys){
        // Each index of the result holds the prefixed key at the same index of the input.
        String[] templ = new String[keys.length];
        for (int keyIdx = 0;keyIdx < templ.length; keyIdx++ ) {
            templ[keyIdx] = combineKey(group,keys[keyIdx]);
        }
        return templ ;
    }

    /**
     * 将传入的dataMap中的key与分组组成新的的map
     * @param group 分组
     * @param dataMap 数据
     * @return 返回新的map
     */
    default Map<String,String> getCombineDataMap(String group,final Map<String, String> dataMap){
        // Empty or null input gives a new empty ConcurrentHashMap. Any other input gives a HashMap
        // whose keys are prefixed and whose values are untouched.
        if (CollectionUtils.isEmpty(dataMap) ){
            return new ConcurrentHashMap<>(0);
        }
        Map<String,String> combineDataMap = new HashMap<>(dataMap.size());
        dataMap.entrySet().stream().forEach(entry->{
            String combineKey = combineKey(group,entry.getKey());
            combineDataMap.put(combineKey,entry.getValue());
        });
        return combineDataMap;
    }

    /**
     * 将指定list转为json并且转为string数组
     * 可根据不同的序列化工具重写此方法
     * @param list 需要转化的的list
     * @param <T> 任意类型
     * @return 返回string数组
     */
    default <T> String[] listToArray(final List<T> list){
        // Empty or null input gives a zero-length array. toList keeps encounter order even on a
        // parallel stream, so element i of the array is the JSON of list element i.
        if (CollectionUtils.isEmpty(list)) {
            return new String[0];
        }

        List<String> stringList = list.parallelStream().map(obj->JacksonUtil.toJson(obj)).collect(Collectors.toList());
        return stringList.stream().toArray(String[]::new);
    }

    /**
     * 将指定string集合转为对应clazz的对象集合
     * 可根据不同的序列化工具重写此方法
     * @param list 需要转化的的string集合
     * @param <T> 指定转化的类型
     * @return 返回对应clazz的对象集合
     */
    default <T> List<T> stringToObjects(List<String> list ,final Class<T> clazz){
        // Empty or null input returns null, not an empty list.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.parallelStream().map(str -> {
            // When the target is String, each element is passed through unchanged instead of being
            // parsed as JSON.
            if (clazz.equals(String.class)) {
                return clazz.cast(str);
            } else {
                return (T) JacksonUtil.readValue(str, clazz);
            }
        }).collect(Collectors.toList());
    }
    /**
     * 将指定string集合转为对应clazz的对象集合
     * 可根据不同的序列化工具重写此方法
     * @param list 需要转化的的string集合
     * @param <T> 指定转化的类型
     * @return 返回对应clazz的对象集合
     */
    default <T> List<T> stringToObjects(List<String> list ,final TypeReference<T> clazz){
        // Returns null on empty input. Otherwise each string is parsed with the TypeReference, in
        // list order.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.parallelStream().map(str -> {

                return JacksonUtil.readValue(str, clazz);
        }).collect(Collectors.toList());
    }

    default Set<String> objToString(Set<Object> values) {
        Set<String> result = null;
        // Returns null for empty input. Collecting to a set merges values whose toString results
        // are equal.
        if(!CollectionUtils.isEmpty(values)){
            result = values.stream().map(v-> v.toString()).collect(Collectors.toSet());
        }
        return result;
    }

    default List<String> objToString(List<Object> values){
        if(!CollectionUtils.isEmpty(values)){
            // String.valueOf turns a null element into "null". Empty input returns null.
            return values.stream().map(v-> String.valueOf(v)).collect(Collectors.toList());
        }
        return null;
    }

    /**
     * 将指定的数组和list组成map
     * 可根据不同的序列化工具重写此方法
     *
     * @param fields list对应的字段名
     * @param content 集合数据
     * @param typeReference 序列化对象
     * @return 返回map对象
     */
    default <T> Map<String, List<T>> listToMap(String[] fields, List<String> content, final TypeReference<List<T>> typeReference){
        Map<String, List<T>> stringTHashMap = new HashMap<>();
        // Pairs fields[i] with content.get(i) by position, so content needs at least fields.length
        // entries. An empty or null string maps to null. For example, fields ["a","b"] with
        // content ["[1]",""] gives {a:[1], b:null}.
        if (null!=fields && fields.length > 0 && !CollectionUtils.isEmpty(content)) {
            for (int i = 0; i < fields.length; i++) {
                stringTHashMap.put(fields[i], StrUtil.isNotEmpty(content.get(i))?JacksonUtil.readValue(content.get(i), typeReference):null);
            }
        }
        return stringTHashMap;
    }

    default <T> Map<String, T> stringToMap(String[] fields, List<String> content, final Class<T> clazz){
        Map<String, T> stringTHashMap = new HashMap<>();
        if (null!=fields && fields.length > 0 && !CollectionUtils.isEmpty(content)) {
            for (int i = 0; i < fields.length; i++) {
                // Pairs fields with content by index, with the same rule: an empty or null string
                // maps to null.
                stringTHashMap.put(fields[i], StrUtil.isNotEmpty(content.get(i))?JacksonUtil.readValue(content.get(i), clazz):null);
            }
        }
        return stringTHashMap;
    }

    default Map<String,String> objToStringMap(Map<Object,Object> map){
        Map<String, String> result = null;
        // Returns null for empty input. Keys and values are stringified with toString, so a null
        // entry throws.
        if(!CollectionUtils.isEmpty(map)){
            result = new HashMap<>();
            for (Map.Entry<Object, Object> entry : map.entrySet()){
                result.put(entry.getKey().toString(),entry.getValue().toString());
            }
        }
        return result;
    }

    default <T> T jsonToObj(String json,Class<T> clazz){
        T value = null;
        // A null or empty json string returns null without calling the parser.
        if(StrUtil.isNotEmpty(json)){
            value =  (T)JacksonUtil.readValue(json, clazz);
        }
        return value;
    }

    default <T> T stringToObject(String json, TypeReference<T> clz){
        T value = null;
        // A null or empty json string returns null. Otherwise the string is parsed with the given
        // TypeReference.
        if(StrUtil.isNotEmpty(json)){
            value =  JacksonUtil.readValue(json, clz);
        }
        return value;
    }
}
