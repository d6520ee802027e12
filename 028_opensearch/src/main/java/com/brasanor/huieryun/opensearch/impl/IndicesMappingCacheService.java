/*
 * Caches index mappings by index name in a concurrent map with no eviction or expiry, so an entry
 * stays until another put under the same name replaces it.
 */
package com.brasanor.huieryun.opensearch.impl;

import com.brasanor.huieryun.opensearch.api.IIndicesMappingCacheService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.lang.NonNull;

/**
 * 索引的映射结构缓存，<br/>
 * 本缓存逻辑是没有缓存失效机制
 *
 */
public class IndicesMappingCacheService implements IIndicesMappingCacheService {
	protected Map<String, Map<String, Object>> indexPropertiesCache = new ConcurrentHashMap<>();
	@Override
	public Map<String, Object> getMappingFromCache(@NonNull String indexName) {
		// Returns null on a miss; callers must treat null as "not cached yet".
		if (indexPropertiesCache.containsKey(indexName)) {
			return indexPropertiesCache.get(indexName);
		}
		return null;
	}
	@Override
	public void putMappingToCache(@NonNull String indexName, @NonNull Map<String, Object> mapping) {
		// Replaces any earlier mapping for the name; ConcurrentHashMap rejects null keys and
		// values with a NullPointerException.
		indexPropertiesCache.put(indexName, mapping);
	}
}
