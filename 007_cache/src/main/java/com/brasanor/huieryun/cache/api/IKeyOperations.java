package com.brasanor.huieryun.cache.api;

import java.util.List;
import java.util.Set;

/**
 * Key
 */
public interface IKeyOperations extends IBaseOperations {
    /**
     * 判断key是否存在
     *
     * @param key
     * @return boolean
     */
    default boolean exists(String key){
        return exists(getDefaultGroup(),key);
    }

    /**
     * The key is resolved against the given group.
     */
    boolean exists(String group,String key);

    /**
     * 判断key是否值类型
     *
     * @param key
     * @return String
     */
    default String type(String key){
        return type(getDefaultGroup(), key);
    }


    /**
     * 判断key是否值类型
     *
     * @param group 该key所属的客户端分组
     * @param key key
     * @return String
     */
    String type(String group,String key);

    /**
     * 更新key
     *
     * @param oldkey
     * @param newkey
     * @return 是否成功
     */
    default boolean rename(String oldkey, String newkey){
        // Unlike renamenx, a Redis RENAME overwrites newkey when it already exists.
        return rename(getDefaultGroup(), oldkey, newkey);
    }

    /**
     * 更新key
     * @param group 该key所属的客户端分组
     * @param oldkey 旧的key
     * @param newkey 新的key
     * @return 是否成功
     */
    boolean rename(String group, String oldkey, String newkey);

    /**
     * 更新key的名称,该命令只有在新的key不存在的时候才执行
     *
     * @param oldKey
     * @param newKey
     * @return 状态码
     */
    default Long renamenx(String oldKey, String newKey){
         // Redis RENAMENX returns 1 when the rename happens and 0 when newKey already exists.
         return renamenx(getDefaultGroup(), oldKey, newKey);
    }


    /**
     * 更新key的名称,该命令只有在新的key不存在的时候才执行
     *
     * @param group 缓存所属的分组
     * @param oldKey 旧的key
     * @param newKey 新的key
     * @return 状态码
     */
    Long renamenx(String group, String oldKey, String newKey);

    /**
     * 设置过期时间
     *
     * @param key
     * @param seconds 秒
     * @return true 成功 ， false 失败
     */
    default boolean expire(String key, int seconds){
        // The int seconds form delegates to the group form that takes int; a separate group form
        // takes long.
        return expire(getDefaultGroup(), key, seconds);
    }

    /**
     * 设置过期时间
     * @param group
     * @param key
     * @param seconds 秒
     * @return true 成功 ， false 失败
     */
    boolean expire(String group, String key, int seconds);

    /**
     * 设置过期时间
     * @param group
     * @param key
     * @param seconds 秒
     * @return true 成功 ， false 失败
     */
    boolean expire(String group, String key, long seconds);

    /**
     * 设置key在指定的Unix时间戳过期
     * @param key
     * @param unixTime 过期时间点（Unix时间戳）
     * @return 状态码
     */
     default Long expireAt(final String key, final long unixTime){
         return expireAt(getDefaultGroup(), key, unixTime);
     }


    /**
     * 设置key在指定的Unix时间戳过期
     * @param group    分组
     * @param key      key
     * @param unixTime 过期时间点（Unix时间戳）
     * @return 状态码
     */
    Long expireAt(final String group, final String key, final long unixTime);


    /**
     * 返回所有key的集合
     *
     * @return key集合
     */
    default Set<String> getKeys(){
        // The pattern "*" asks for every key in the default group.
        return getKeys(getDefaultGroup(), "*");
    }

    /**
     * 返回匹配pattern的key的集合
     *
     * @param pattern 匹配模式
     * @return key集合
     */
    default Set<String> getKeys(String pattern) {
        return getKeys(getDefaultGroup(), pattern);
    }

    /**
     * The pattern is applied within the given group.
     */
    Set<String> getKeys(String group, String pattern);

    /**
     * 取得一个key的失效时间
     * 1.如果失效时间-2，则该key不存在。
     * 2.如果失效时间-1，则该key失效时间无限大。
     * 3.如果失效时间0，则表示该key最后剩余一秒，下一秒就不存在了。
     * @param key
     * @return 返回失效的时间
     */
    default long getToLiveTime(String key){
        return getToLiveTime(getDefaultGroup(),key);
    }

    /**
     * 取得一个key的失效时间
     * 1.如果失效时间-2，则该key不存在。
     * 2.如果失效时间-1，则该key失效时间无限大。
     * 3.如果失效时间0，则表示该key最后剩余一秒，下一秒就不存在了。
     * @param group 组名
     * @param key key名
     * @return 返回失效的时间
     */
    long getToLiveTime(String group, String key);

    /**
     *   简单消息队列
     *   1、订阅不存在的频道。这种订阅合法的，但是消息不会有人处理，结果也不会保存。
     *   2、一个客户端不止可以订阅一个频道。你还可以在执行SUBSCRIBE 或者UNSUBSCRIBE期间送出新的频道名。
     *   3、很明显当redis服务端重启的时候所有的频道都会丢失，生成环境不要用这个来做一些重要的场景
     *
     * @param channel 频道名称
     */
    default void subscribe(final String channel, IRedisSubProcessor<String> processor) {
        // The processor receives messages for this channel under the default group.
        subscribe(getDefaultGroup(),channel,processor);
    }

    /**
     *   简单消息队列
     *   1、订阅不存在的频道。这种订阅合法的，但是消息不会有人处理，结果也不会保存。
     *   2、一个客户端不止可以订阅一个频道。你还可以在执行SUBSCRIBE 或者UNSUBSCRIBE期间送出新的频道名。
     *   3、很明显当redis服务端重启的时候所有的频道都会丢失，生成环境不要用这个来做一些重要的场景
     *
     *   @param group  分组
     *   @param channel 频道名称
     *   @param processor 消息处理
     */
    void subscribe(final String group, final String channel, IRedisSubProcessor<String> processor);

    /**
     * 订阅key过期事件
     * @param processor 事件回调
     */
    void subscribeKeyExpiredEvent(IRedisSubProcessor<String> processor);

    /**
     * 推送消息
     * @param group 分组
     * @param channel 指定的频道
     * @param message 要发送的消息
     */
    void publish(String group,final String channel, final String message);

    /**
     * 推送消息
     * @param channel 指定的频道
     * @param message 要发送的消息
     */
    void publish(final String channel, final String message);

    /**
     * 匹配缓存队列消息
     * @param processor
     * @param patterns
     */
    void psubscribe(final IRedisSubProcessor<String> processor,String[] patterns);

    /*
     * 对List, Set排序,返回结果可以分页。不影响原序。
     *
     * @param key
     * @return 返回
     */
    default List<String> sort(final String key){
        // Sorts the key under the default group and returns the result, leaving the stored order
        // unchanged.
        return sort(getDefaultGroup(),key);
    }

    /*
     * 对List, Set排序,返回结果可以分页。不影响原序。
     *
     * @param group 分组
     * @param key
     * @return 返回
     */
    List<String> sort(final String group,final String key);


    /*
     * 对List, Set排序,并保存排序结果。
     *
     * @param key
     * @param dstkey
     * @return 保存排序结果的list元素数量
     */
    default Long sortWithStoreKey(final String key, final String dstkey){
        // The sorted result is stored in dstkey and the element count is returned. Both keys use
        // the default group.
        return sortWithStoreKey(getDefaultGroup(),key,dstkey);
    }
    /*
     * 对List, Set排序,并保存排序结果。
     *
     * @param group 保存的分组
     * @param key
     * @param dstkey
     * @return 保存排序结果的list元素数量
     */
    Long sortWithStoreKey(final String group, final String key, final String dstkey);
}
