/*
 * Exposes the cache registry fields of CacheRegistryVo under a Redis-specific type.
 */
package com.brasanor.huieryun.cache.redis.config;

import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

/**
 * @description Redis注册配置
 **/
public class RedisRegistryProperties extends CacheRegistryVo {
    private static final long serialVersionUID = -5998496814266185347L;
}
