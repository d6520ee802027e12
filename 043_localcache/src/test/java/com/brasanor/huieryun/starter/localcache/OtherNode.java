/*
 * Second cache node, run as its own JVM by the localcache test. It builds a Redis registry and a
 * Caffeine local configuration with the remote level on, and creates a LocalCacheManager over the
 * cache for group args[0]. It evicts key args[2] from cache args[1], prints its publisher id, and
 * exits with 0.
 */
package com.brasanor.huieryun.starter.localcache;

import com.brasanor.huieryun.cache.api.CacheFactory;
import com.brasanor.huieryun.cache.vo.CacheRegistryVo;
import com.brasanor.huieryun.localcache.vo.LocalCacheRegistryVo;

/**
 * A second node in its own JVM: evicts a key through its own LocalCacheManager. Args: group, cache name, key.
 */
public class OtherNode {

    public static void main(String[] args) {
        CacheRegistryVo registry = new CacheRegistryVo();
        registry.setType("REDIS");
        registry.setHost("127.0.0.1");
        registry.setPort("6379");
        LocalCacheRegistryVo local = new LocalCacheRegistryVo();
        local.setType("caffeine");
        LocalCacheRegistryProperties properties = new LocalCacheRegistryProperties();
        properties.setLocalCache(local);
        properties.setRemoteCache(true);
        // args[0] must be the parent's group, so that the eviction lands in the same Redis group.
        LocalCacheManager manager = new LocalCacheManager(properties, CacheFactory.createCache(args[0], registry));
        manager.getCache(args[1]).evict(args[2]);
        // Printed after the eviction; the parent reads the value after the publisher= prefix to
        // detect a clash with its own id.
        System.out.println("publisher=" + LocalCacheManager.COMMON_SRC);
        // Ends the JVM with 0 even if threads started by the cache clients are still running.
        System.exit(0);
    }
}
