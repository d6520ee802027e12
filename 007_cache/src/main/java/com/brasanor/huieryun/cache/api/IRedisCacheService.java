package com.brasanor.huieryun.cache.api;

/**
 * 此接口准备废弃
 */
@Deprecated
public interface IRedisCacheService extends ICacheService { }
