/*
 * Builds a cache service from a registry entry by matching its type string against the
 * ICacheService type constants. Redis types load and instantiate the Redis implementation class by
 * reflection. Memcached and unknown types produce no instance, and that raises an
 * IllegalArgumentException. An instance that is created is initialised with the group and registry
 * entry before it is returned.
 */
package com.brasanor.huieryun.cache.api;

import cn.hutool.core.util.ClassLoaderUtil;

import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CacheFactory {
    private static Logger logger = LoggerFactory.getLogger(CacheFactory.class);

    public static ICacheService createCache(String group,CacheRegistryVo cacheRegistryVo) {
        AbstractCacheService cacheService = null;
        if (cacheRegistryVo != null && cacheRegistryVo.getType() != null) {
            // Upper-casing the type makes the match case-insensitive, so "redis" selects
            // TYPE_REDIS.
            switch (cacheRegistryVo.getType().toUpperCase()) {
                case ICacheService.TYPE_REDIS:
                case ICacheService.TYPE_ALIYUN_REDIS:
                    try{
                        cacheService = (AbstractCacheService) ClassLoaderUtil
                                .loadClass("com.brasanor.huieryun.cache.redis.impl.RedisCacheServiceImpl").newInstance();
                    }catch (InstantiationException | IllegalAccessException e){
                        logger.error("create cache failure!",e);
                    }
                    break;
                // Both Memcached types fall through to break with cacheService still null, so they
                // end in the same exception as an unknown type.
                case ICacheService.TYPE_MEMCACHED:
                case ICacheService.TYPE_ALIYUN_MEMCACHE:
                    break;
                default:
                    cacheService = null;
            }
        }

        if (cacheService == null) {
            logger.error("未指定CacheService类型");
            throw new IllegalArgumentException("未指定CacheService类型");
        }

        // init must run before the service is handed out, because it receives the group and
        // registry settings the instance works with.
        cacheService.init(group,cacheRegistryVo);

        return cacheService;
    }

    public static IRedisCacheService createRedisCache(String group,CacheRegistryVo cacheRegistryVo) {
       // If the created service does not implement IRedisCacheService, this cast throws
       // ClassCastException.
       return (IRedisCacheService)createCache(group,cacheRegistryVo);
    }

}
