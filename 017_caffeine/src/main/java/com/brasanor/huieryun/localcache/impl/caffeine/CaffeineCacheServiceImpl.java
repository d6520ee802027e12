/*
 * Stores and reads values in one in-process Caffeine cache, with a group folded into each key by
 * combineKey. init must run before any other method, since it builds the cache the other methods
 * use. Single and bulk operations map each group and key to the same combined key, so entries put
 * by one group can be read or deleted by name.
 */
package com.brasanor.huieryun.localcache.impl.caffeine;

import com.brasanor.huieryun.localcache.api.AbstractLocalCacheService;
import com.brasanor.huieryun.localcache.vo.LocalCacheRegistryVo;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CaffeineCacheServiceImpl extends AbstractLocalCacheService {

    /**
     * Null until init runs; entries from every group share this instance.
     */
    private Cache<String, Object> cache;

    @Override
    public void init(String group, LocalCacheRegistryVo cacheRegistryVo) {
        super.init(group, cacheRegistryVo);
        Caffeine<Object, Object> caffeineBuilder = Caffeine.newBuilder();
        caffeineBuilder.initialCapacity(cacheRegistryVo.getInitialCapacity());
        caffeineBuilder.maximumSize(cacheRegistryVo.getMaximumSize());
        // Expire time is read as seconds and counts from each write, so reads do not extend an
        // entry's life.
        caffeineBuilder.expireAfterWrite(cacheRegistryVo.getExpireTime(), TimeUnit.SECONDS);
        cache = caffeineBuilder.build();
    }

    public boolean setCache(String group, String key, Object value) {
        cache.put(combineKey(group, key), value);
        return true;
    }

    public void setCacheValues(String group, Map<String, Object> dataMap) {
        cache.putAll(convertMap(group, dataMap));
    }

    // A value of another type than clz is treated as absent
    public <T> T getCache(String group, String key, Class<T> clz) {
        try {
            // A missing or expired key makes getIfPresent return null, and cast passes null
            // through unchanged.
            return clz.cast(cache.getIfPresent(combineKey(group, key)));
        } catch (NullPointerException | ClassCastException e) {
            return null;
        }
    }

    public <T> Map<String, T> getCacheValues(String group, Set<String> keys, Class<T> clz) {
        // Only present values of type clz are added, so three keys with one missing give a map of
        // two.
        Map<String, T> values = new HashMap<>(keys.size());
        for (String key : keys) {
            T value = getCache(group, key, clz);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }

    public boolean delCache(String group, String key) {
        cache.invalidate(combineKey(group, key));
        return true;
    }

    public boolean delCacheValues(String group, Set<String> keys) {
        // Maps each key to its combined form so the same entries that setCache stored are removed.
        keys = combineKeys(group, keys);
        cache.invalidateAll(keys);
        return true;
    }

    public void deleteAllCacheValues() {
        cache.invalidateAll();
    }

    public void cleanUp() {
        // Runs pending maintenance, such as removing expired entries, now rather than during later
        // cache activity.
        cache.cleanUp();
    }

    public Object getNativeCache() {
        return cache;
    }

}
