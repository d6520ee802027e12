/*
 * Base class for cache implementations that holds the default group and registry settings and
 * builds namespaced keys. init stores both values; subclasses then prefix each key with "group:"
 * before using their underlying store. Until init is called, group and cacheRegistryVo are null,
 * so getDefaultGroup returns null.
 */
package com.brasanor.huieryun.localcache.api;

import com.brasanor.huieryun.localcache.vo.LocalCacheRegistryVo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 〈抽象本地缓存实现〉<br>
 */
public abstract class AbstractLocalCacheService implements ILocalCacheService {
    protected String group;

    protected LocalCacheRegistryVo cacheRegistryVo;

    /**
     * 〈初始化〉<br>
     *
     */
    public void init(String group, LocalCacheRegistryVo cacheRegistryVo) {
        this.group = group;
        this.cacheRegistryVo = cacheRegistryVo;
    }

    @Override
    public String getDefaultGroup() {
        return group;
    }

    /**
     * 〈构建缓存键〉<br>
     *
     */
    protected String combineKey(String group, String key) {
        // Example: group "user" and key "42" give "user:42". A null, empty or whitespace-only
        // group leaves the key unchanged.
        if (StringUtils.isNotBlank(group)) {
            return group + ":" + key;
        } else {
            return key;
        }
    }

    /**
     * 〈构建缓存键〉<br>
     *
     */
    protected Set<String> combineKeys(String group, Set<String> keys) {
        // With a blank group the caller's own set is returned, not a copy, so changing the result
        // changes the input.
        if (StringUtils.isNotBlank(group)) {
            Set<String> combinedKeys = new HashSet<>(keys.size());
            for (String key : keys) {
                combinedKeys.add(combineKey(group, key));
            }
            return combinedKeys;
        }
        return keys;
    }

    /**
     * 〈构建缓存键〉<br>
     *
     */
    protected Map<String, Object> convertMap(String group, Map<String, Object> dataMap) {
        // ConcurrentHashMap rejects null keys and values, so an entry with a null value throws
        // NullPointerException here.
        Map<String, Object> map = new ConcurrentHashMap<>(dataMap.size());
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            map.put(combineKey(group, entry.getKey()), entry.getValue());
        }

        return map;
    }
}
