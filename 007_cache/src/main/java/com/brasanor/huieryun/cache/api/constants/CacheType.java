/*
 * Enumerates four cache backend kinds, two based on Redis and two on Memcached.
 */
package com.brasanor.huieryun.cache.api.constants;

public enum CacheType {

	REDIS,
	MEMCACHED,
	ALIYUN_REDIS,
	ALIYUN_MEMCACHE;

}
