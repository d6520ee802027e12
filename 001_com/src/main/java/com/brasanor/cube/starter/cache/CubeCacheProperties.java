package com.brasanor.cube.starter.cache;

import com.brasanor.huieryun.cache.redis.config.RedisRegistryProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description Redis注册中心配置
 **/
@ConfigurationProperties(prefix = "huieryun.cacheregistryvo")
public class CubeCacheProperties extends RedisRegistryProperties {
}
