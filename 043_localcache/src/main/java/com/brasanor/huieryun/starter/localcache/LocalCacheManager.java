/*
 * Spring CacheManager that creates each named cache on first request and keeps one instance per
 * name in a concurrent map. The constructor also starts a daemon thread running a
 * CacheEventListener given this manager, so that thread never keeps the JVM alive. Every cache
 * receives the shared properties and cache service, and the customCaches setting decides which
 * class is built.
 */
package com.brasanor.huieryun.starter.localcache;

import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.util.IdGenrator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.util.CollectionUtils;

public class LocalCacheManager implements CacheManager {
	
	private final LocalCacheRegistryProperties properties;
	
	/**
	 * Computed once when the class loads, from the worker id turned into text.
	 */
	public static final String COMMON_SRC =IdGenrator.getWorkerId().toString();
	
	private final ICacheService cacheService;
	
	private final ConcurrentMap<String, Cache> cacheMap =new ConcurrentHashMap<String, Cache>();
	
	public LocalCacheManager(LocalCacheRegistryProperties properties,ICacheService cacheService) {
		this.properties=properties;
		this.cacheService=cacheService;
		Thread cacheEventThread = new Thread(new CacheEventListener(this));
		cacheEventThread.setDaemon(true);
		cacheEventThread.start();
	}

	@Override
	public Cache getCache(String name) {
		if (cacheMap.containsKey(name)) {
			return cacheMap.get(name);
		}
		Cache cache = null;
		// Once any custom mapping exists, every cache is built by reflection, and a name absent
		// from the map falls back to LocalCache: with customCaches {orders: X}, asking for users
		// builds a LocalCache.
		if(!CollectionUtils.isEmpty(properties.getCustomCaches())){
			Class<? extends LocalCache> cacheClass = properties.getCustomCaches().getOrDefault(name, LocalCache.class);
			try {
				// The class needs a public constructor taking exactly (String,
				// LocalCacheRegistryProperties, ICacheService); otherwise the failure is wrapped
				// in a RuntimeException and nothing is stored.
				Constructor<? extends LocalCache> constructor = cacheClass.getConstructor(String.class,LocalCacheRegistryProperties.class,ICacheService.class);
				cache = constructor.newInstance(name,properties,cacheService);
			}catch (NoSuchMethodException | SecurityException 
					| InstantiationException | IllegalAccessException | IllegalArgumentException 
					| InvocationTargetException e) {
				throw new RuntimeException("无法实例化自定义LocalCache!",e);
			}
		}else {
			cache= new LocalCache(name, properties, cacheService);
		}
		cacheMap.put(name, cache);
		return cache;
	}

	@Override
	public Collection<String> getCacheNames() {
		// Returns the map's live key view, so it grows as getCache adds caches.
		return this.cacheMap.keySet();
	}
	public LocalCacheRegistryProperties  getProperties() {
		return properties;
	}
	public ICacheService getCacheService() {
		return cacheService;
	}
	public ConcurrentMap<String, Cache> getCacheMap() {
		return cacheMap;
	}
}
