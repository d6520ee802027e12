/*
 * Contract for a local key-value cache in which every key belongs to a group. Each operation has
 * an abstract form that takes an explicit group. A default overload passes getDefaultGroup() to
 * it, so implementations write only the group-taking methods. Reads take a Class argument, so
 * results come back typed as T. Clearing everything, cleanup and access to the underlying cache
 * object take no group.
 */
package com.brasanor.huieryun.localcache.api;

import java.util.Map;
import java.util.Set;

public interface ILocalCacheService {
    default boolean setCache(final String key, final Object value) {
        // When init was never called on an AbstractLocalCacheService, the default group is null,
        // and combineKey then stores the key without a prefix.
        return setCache(getDefaultGroup(), key, value);
    }

    /**
     * 根据键添加数据到本地缓存
     *
     */
    boolean setCache(final String group, final String key, final Object value);

    /**
     * 添加一组数据到本地缓存
     *
     */
    default void setCacheValues(
            final Map<String, Object> dataMap
    ) {
        setCacheValues(getDefaultGroup(), dataMap);
    }

    /**
     * 添加一组数据到本地缓存
     *
     */
    void setCacheValues(final String group, final Map<String, Object> dataMap);

    /**
     * 根据键从本地缓存获取值
     *
     */
    default <T> T getCache(
            final String key,
            final Class<T> clz
    ) {
        return getCache(getDefaultGroup(), key, clz);
    }

    /**
     * 根据键从本地缓存获取值
     *
     */
    <T> T getCache(final String group, final String key, final Class<T> clz);

    /**
     * 从本地缓存中获取一组值
     *
     */
    default <T> Map<String, T> getCacheValues(
            final Set<String> keys,
            final Class<T> clz
    ) {
        // The returned map's keys are the caller's keys as given or the prefixed keys, depending
        // on the implementation.
        return getCacheValues(getDefaultGroup(), keys, clz);
    }

    /**
     * 从本地缓存中获取一组值
     *
     */
    <T> Map<String, T> getCacheValues(
            final String group,
            final Set<String> keys,
            final Class<T> clz
    );

    /**
     * 根据键从本地缓存中删除值
     *
     */
    default boolean delCache(final String key) {
        return delCache(getDefaultGroup(), key);
    }

    /**
     * 根据键从本地缓存中删除值
     *
     */
    boolean delCache(final String group, final String key);

    /**
     * 根据键从本地缓存中删除值
     *
     */
    default boolean delCacheValues(final Set<String> keys) {
        return delCacheValues(getDefaultGroup(), keys);
    }

    /**
     * 根据键从本地缓存中删除值
     *
     */
    boolean delCacheValues(final String group, final Set<String> keys);

    /**
     * 删除所有的缓存
     *
     */
    void deleteAllCacheValues();

    /**
     * 意图清除缓存中过期的内容
     *
     */
    void cleanUp();

    /**
     * 获取当前使用的缓存技术对象
     *
     */
    Object getNativeCache();

    /**
     * 返回默认的组名
     *
     */
    String getDefaultGroup();
}
