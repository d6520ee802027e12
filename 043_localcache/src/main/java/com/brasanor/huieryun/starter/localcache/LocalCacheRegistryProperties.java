/*
 * Configuration holder that Spring Boot fills from properties under the
 * huieryun.localcacheregistryvo prefix, read by LocalCacheManager when it builds caches. Options
 * left unset keep the field defaults: null values allowed, remote caching off and a fixed sync
 * topic.
 */
package com.brasanor.huieryun.starter.localcache;

import com.brasanor.huieryun.localcache.vo.LocalCacheRegistryVo;

import java.io.Serializable;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix= "huieryun.localcacheregistryvo")
public class LocalCacheRegistryProperties implements Serializable {

	/**
	 * Fixed so serialized forms stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1177112390395157904L;
	private LocalCacheRegistryVo localCache;
	
	private boolean remoteCache;
	
	private boolean allowNullValues=true;
	
	private String cacheSyncTopic="cache:remote:local:topic";
	
	/**
	 * Maps a cache name to the LocalCache subclass that getCache instantiates for it; when null or
	 * empty, every cache is a plain LocalCache.
	 */
	private Map<String, Class<? extends LocalCache>> customCaches;
	
	private String[] cacheSyncGroups;
	
	public LocalCacheRegistryVo getLocalCache() {
		return localCache;
	}

	public boolean isRemoteCache() {
		return remoteCache;
	}

	public boolean isAllowNullValues() {
		return allowNullValues;
	}

	public String getCacheSyncTopic() {
		return cacheSyncTopic;
	}

	/**
	 * Returns the stored map itself, so changes made through it change this configuration.
	 */
	public Map<String, Class<? extends LocalCache>> getCustomCaches() {
		return customCaches;
	}

	public String[] getCacheSyncGroups() {
		return cacheSyncGroups;
	}

	public void setLocalCache(final LocalCacheRegistryVo localCache) {
		this.localCache = localCache;
	}

	public void setRemoteCache(final boolean remoteCache) {
		this.remoteCache = remoteCache;
	}

	public void setAllowNullValues(final boolean allowNullValues) {
		this.allowNullValues = allowNullValues;
	}

	public void setCacheSyncTopic(final String cacheSyncTopic) {
		this.cacheSyncTopic = cacheSyncTopic;
	}

	public void setCustomCaches(final Map<String, Class<? extends LocalCache>> customCaches) {
		this.customCaches = customCaches;
	}

	public void setCacheSyncGroups(final String[] cacheSyncGroups) {
		this.cacheSyncGroups = cacheSyncGroups;
	}
}
