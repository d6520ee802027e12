package com.brasanor.huieryun.cache.api;

import com.brasanor.huieryun.cache.api.model.ScanResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hash值相关的方法
 */
public interface IHashOperations extends IBaseOperations {

    /**
     * Redis 保存Hash数据类型.
     *
     * @param key   list key
     * @param field list中的域名称
     * @param value 值
     * @param <T>   类型
     */
    default <T> void hset(String key, String field, T value) {
        // CONNECTION_TIMEOUT, which is 3000, is passed as the seconds argument. The group overload
        // below passes 0 instead, so the two three-argument forms do not write with the same
        // seconds value.
        hset(getDefaultGroup(),  key, field, value,ICacheService.CONNECTION_TIMEOUT);
    }

    /**
     * 带有效期的 Redis 保存Hash数据类型.
     *
     * @param key     list key
     * @param field   list中的域名称
     * @param value   值
     * @param seconds 过期时间
     * @param <T>     类型
     */
    default <T> void hset(String key, String field, T value, int seconds) {
        hset(getDefaultGroup(),  key, field, value, seconds);
    }

    /**
     * 带有效期的 Redis 保存Hash数据类型.
     * @param group 缓存所属的分区
     * @param key   list key
     * @param field list中的域名称
     * @param value 值
     * @param <T>   类型
     */
    default <T> void hset(String group,String key, String field, T value) {
        // Passes 0 as seconds. How 0 is treated is decided by the implementing class.
        hset(group, key, field, value,0);
    }

    /**
     * 带有效期的 Redis 保存Hash数据类型.
     * @param group     缓存所属的分区
     * @param key       list key
     * @param field     list中的域名称
     * @param value     值
     * @param seconds   过期时间
     * @param <T>       类型
     */
    <T> void hset(String group,String key, String field, T value,int seconds);

    /**
     * 获取Hash对应的field.
     *
     * @param key   list key
     * @param field list中的域名称
     * @param clz   类型
     * @param <T>   类型
     */
    default <T> T hget(String key, String field, Class<T> clz){
        // clz selects how the stored string is decoded. For list or generic targets use the
        // TypeReference overload.
        return hget(getDefaultGroup(),  key, field, clz);
    }

    /**
     * 获取Hash对应的field.
     * @param group 缓存所属的分区
     * @param key   list key
     * @param field list中的域名称
     * @param clz   类型
     * @param <T>   类型
     */
    <T> T hget(String group, String key, String field, Class<T> clz);


    /**
     * 获取Hash对应的field.
     * @param key   list key
     * @param field list中的域名称
     * @param typeReference 类型
     * @param <T>   类型
     */
    default <T> List<T> hget(String key, String field,final TypeReference<List<T>> typeReference){
        return hget(getDefaultGroup(),  key, field, typeReference);
    }

    /**
     * 获取Hash对应的field.
     * @param group 缓存所属的分区
     * @param key   list key
     * @param field list中的域名称
     * @param typeReference 类型
     * @param <T>   类型
     */
    <T> List<T> hget(String group, String key, String field,final TypeReference<List<T>> typeReference);


    /**
     * 获取Hash对应的field.
     * @param key   list key
     * @param field list中的域名称
     * @param typeReference 类型
     * @param <K>   key类型
     * @param <V>   value类型
     */
    default <K,V> Map<K,V> hgetMap(String key, String field,final TypeReference<Map<K,V>> typeReference){
        return hgetMap(getDefaultGroup(),  key, field, typeReference);
    }


    /**
     * 获取Hash对应的field.
     * @param group 缓存所属的分区
     * @param key   list key
     * @param field list中的域名称
     * @param typeReference 类型
     * @param <K>   key类型
     * @param <V>   value类型
     */
    <K,V> Map<K,V> hgetMap(String group, String key, String field,final TypeReference<Map<K,V>> typeReference);

    /**
     * 删除某一个Hash数据类型
     *
     * @param key    list key
     * @param fields 域的名称
     */
    default boolean hdel(String key, String fields[]){
        // All listed fields are removed from one hash in a single call.
        return hdel(getDefaultGroup(),  key, fields);
    }


    /**
     * 删除某一个Hash数据类型
     * @param group 缓存所属的分区
     * @param key   list key
     * @param fields 域的名称
     */
    boolean hdel(String group, String key,  String fields[]);


    /**
     * 获取key对应hash数据集合.
     * @param key list key
     */
    default  Map<String, String> hgetAll(String key) {
        // Returns every field and value at once. For large hashes, hscan fetches them in batches.
        return hgetAll(getDefaultGroup(),key);
    }

    /**
     * 获取key对应hash数据集合.
     *
     * @param group 缓存所属的分区
     * @param key 对应的key
     * @return 返回对应key的hash数据集合
     */
    Map<String/* field */, String/* value */> hgetAll(String group, String key);

    /**
     * 使用hscan命令，每次获取少量field-value，再帮我们遍历全部。这点非常重要及其常用，请熟练掌握.
     * 注意返回值(cursor和value)，cursor等于0表示遍历结束
     * @param group
     * @param key
     * @param cursor 当cursor等于0的时候为初始
     * @return ScanResult<Map.Entry<String, String>> 返回游标 0表示获取完成
     */
    ScanResult<Map.Entry<String/* field */, String/* value */>> hscan(String group, String key, String cursor);

    /**
     * hscan 获取key对应部分hash数据集合.
     * @param key
     * @param cursor
     * @return ScanResult<Map.Entry<String, String>> 返回游标 0表示获取完成
     */
    default ScanResult<Map.Entry<String/* field */, String/* value */>> hscan(String key, String cursor) {
        // Start with cursor "0" and keep passing the returned cursor back in. The walk is complete
        // when the returned cursor is "0" again.
        return hscan(getDefaultGroup(),key, cursor);
    }

    /**
     * 获取 hash中键值为key字段的值.
     * @param key 对应的key
     * @param fields 要获取的hash字段名称
     */
    default List<String/* field */> hmget(String key, String[] fields){
        // In Redis HMGET, values come back in the same order as fields, with null for each field
        // that is missing.
        return hmget(getDefaultGroup(), key, fields);
    }


    /**
     *
     * 获取 hash中键值为key字段的值.
     * @param group 缓存所属的分区
     * @param key 对应的key
     * @param fields 要获取的hash字段名称
     * @return 返回对应key的hash字段的值
     */
    List<String/* field */> hmget(String group, String key, String[] fields);


    /**
     *
     * 获取 hash中键值为key字段的值.
     * @param key 对应的key
     * @param fields 要获取的hash字段名称
     */
    default <T> Map<String/* field */, T> hmget(String key, String[] fields,final Class<T> clazz){
        return hmget(getDefaultGroup(),  key, fields, clazz);
    }


    /**
     *
     * 获取 hash中键值为key字段的值.
     * @param group 缓存所属的分区
     * @param key 对应的key
     * @param fields 要获取的hash字段名称
     * @param  clazz 反序列化類型
     * @return 返回对应key的hash字段的值
     */
    <T> Map<String/* field */, T> hmget(String group, String key, String[] fields,final Class<T> clazz);




    /**
     *
     * 获取 hash中键值为key字段的值.
     * @param key 对应的key
     * @param fields 要获取的hash字段名称
     */
    default <T> Map<String/* field */, List<T>> hmget(String key, String[] fields,final TypeReference<List<T>> typeReference){
        return hmget(getDefaultGroup(),  key, fields, typeReference);
    }


    /**
     *
     * 获取 hash中键值为key字段的值.
     * @param group 缓存所属的分区
     * @param key 对应的key
     * @param fields 要获取的hash字段名称
     * @param  typeReference 反序列化類型
     * @return 返回对应key的hash字段的值
     */
    <T> Map<String/* field */, List<T>> hmget(String group, String key, String[] fields,final TypeReference<List<T>> typeReference);

    /**
     * 根据key获取集合的key.
     * <p>
     * <p>
     * 使用hkeys命令，获取 key对应集合的所有key.
     *
     * @param key key
     * @return 返回对应key的集合所有key
     */
    default Set<String> hkeys(String key){
        return hkeys(getDefaultGroup(),  key);
    }

    /**
     * 根据key获取集合的key.
     * <p>
     * <p>
     * 使用hkeys命令，获取 key对应集合的所有key.
     *
     * @param group 缓存所属的分区
     * @param key key
     * @return 返回对应key的集合所有key
     */
    Set<String> hkeys(String group, String key);

    /**
     * 根据key设置 map的key集合.
     * <p>
     * <p>
     * 使用hmset命令，用于设置Hashes集合.
     *
     * @param key     key
     * @param dataMap key对应的map的key和value
     * @return 设置成功，返回true{OK}
     */
    default boolean hmset(String key, Map<String, String> dataMap){
        return hmset(getDefaultGroup(),  key,dataMap);
    }


    /**
     * 根据key设置 map的key集合.
     * <p>
     * <p>
     * 使用hmset命令，用于设置Hashes集合.
     *
     * @param group   缓存所属的分区
     * @param key     key
     * @param dataMap key对应的map的key和value
     * @return 设置成功，返回true{OK}
     */
    boolean hmset(String group, String key, Map<String, String> dataMap);

    /**
     * 判断hashkey 是否存在
     * @param group 分组
     * @param key key
     * @param field field
     * @return  true(存在) false(不存在)
     */
    public Boolean hexists(String group, String key, String field);

    /**
     * 判断hashkey 是否存在
     * @param key key
     * @param field field
     * @return  true(存在) false(不存在)
     */
    default public Boolean hexists(String key, String field){
        return hexists(getDefaultGroup(), key,field);
    }

    /**
     * 获取哈希的长度
     * @param group 分组
     * @param key key
     * @return 哈希的长度
     */
    public Long hlen(String group,String key);

    default public Long hlen(String key){
        return hlen(getDefaultGroup(),key);
    }

    /**
     * 获取哈希集合中的所有值
     * @param group 分组
     * @param key key
     * @return 哈希集合中的所有值
     */
    public List<String> hvals(String group, String key);

    default public List<String> hvals(String key){
        return hvals(getDefaultGroup(), key);
    }

    /**
     *  Redis 保存Hash数据类型.
     *
     * @param key   list key
     * @param field list中的域名称
     * @param value 值
     * @param <T>   类型
     */
    default <T> Long hsetnx(String key, String field, T value) {
        // Passes 0 as seconds, the same as the group overload below.
        return hsetnx(getDefaultGroup(), key, field, value, 0);
    }

    /**
     * 带有效期的 Redis 保存Hash数据类型. (新增成功将时间重置)
     *
     * @param key     list key
     * @param field   list中的域名称
     * @param value   值
     * @param seconds 过期时间
     * @param <T>     类型
     */
    default <T> Long hsetnx(String key, String field, T value, int seconds) {
        return hsetnx(getDefaultGroup(), key, field, value, seconds);
    }

    /**
     * Redis 保存Hash数据类型.
     *
     * @param group list 的分组
     * @param key   list key
     * @param field list中的域名称
     * @param value 值
     * @param <T>   类型
     */
    default <T> Long hsetnx(String group, String key, String field, T value) {
        return hsetnx(group, key, field, value, 0);
    }

    /**
     * 带有效期的 Redis 保存Hash数据类型. (新增成功将时间重置)
     *
     * @param group   list 的分组
     * @param key     list key
     * @param field   list中的域名称
     * @param value   值
     * @param seconds 过期时间
     * @param <T>     类型
     */
    <T> Long hsetnx(String group, String key, String field, T value, int seconds);

    /**
     * Any exception is swallowed and 0 is returned. A failure therefore looks the same as a result
     * of 0; call hincrByWithException to see the error.
     */
    default Long hincrBy(String key, String field, int value) {
        try {
            // The int is boxed to Long here because Java cannot box an int argument straight into
            // a Long or Double parameter. Without the int overloads, a call such as hincrBy(key,
            // field, 5) would not compile.
            return hincrByWithException(key, field, Long.valueOf(value));
        } catch (Exception e) {
        }
        return Long.valueOf(0);
    }

    default Long hincrByWithException(String key, String field, int value) {
        return hincrByWithException(key, field, Long.valueOf(value));
    }

    /**
     * Same swallow-and-return-0 rule as the default-group form, with an explicit group.
     */
    default Long hincrBy(String group, String key, String field, int value) {
        try {
            return hincrByWithException(group, key, field, Long.valueOf(value));
        } catch (Exception e) {
        }
        return Long.valueOf(0);
    }

    default Long hincrByWithException(String group, String key, String field, int value) {
        return hincrByWithException(group, key, field, Long.valueOf(value));
    }

    /**
     * Swallows any exception and returns 0L. Use hincrByWithException to get the failure.
     */
    default Long hincrBy(String key, String field, Long value) {
        try {
            return hincrByWithException(key, field, value);
        } catch (Exception e) {
        }
        return 0L;
    }

    default Long hincrByWithException(String key, String field, Long value) {
        return hincrByWithException(getDefaultGroup(), key, field, value);
    }

    default Long hincrBy(String group, String key, String field, Long value) {
        try {
            return hincrByWithException(group, key, field, value);
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * All Long and int increment forms, with or without exception swallowing, end up in this
     * method.
     */
    Long hincrByWithException(String group, String key, String field, Long value);

    /**
     * On any exception this returns Double.NaN. Test the result with Double.isNaN, because NaN
     * never equals NaN.
     */
    default Double hincrBy(String key, String field, Double value) {
        try {
            return hincrByWithException(key, field, value);
        } catch (Exception e) {
        }
        return Double.NaN;
    }

    default Double hincrByWithException(String key, String field, Double value) {
        return hincrByWithException(getDefaultGroup(), key, field, value);
    }

    default Double hincrBy(String group, String key, String field, Double value) {
        try {
            return hincrByWithException(group, key, field, value);
        } catch (Exception e) {
        }
        return Double.NaN;
    }

    /**
     * All Double increment forms end up in this method.
     */
    Double hincrByWithException(String group, String key, String field, Double value);
}
