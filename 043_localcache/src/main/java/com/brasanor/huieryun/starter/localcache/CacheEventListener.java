/*
 * Keeps local caches in step across processes through Redis publish/subscribe. When run, it
 * registers a handler that parses each JSON CacheMessage and applies an evict, clear or put to the
 * matching LocalCache's ILocalCacheService. When remote caching is on, it also registers a handler
 * for Redis key-expiry notifications that deletes the expired key locally. Both handlers read the
 * shared LocalCacheManager's properties, cache map and cache service each time a message arrives,
 * not when they subscribe.
 */
package com.brasanor.huieryun.starter.localcache;

import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.cache.api.IRedisSubProcessor;
import com.brasanor.huieryun.localcache.api.ILocalCacheService;
import com.brasanor.util.FastJsonUtil;
import com.brasanor.util.JacksonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 本地缓存事件监听器
 *
 */
public class CacheEventListener implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(CacheEventListener.class);


    private final LocalCacheManager cacheManager;

    public CacheEventListener(LocalCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public void run() {
        // Nothing is subscribed unless a local cache is configured; the expiry subscription also
        // needs remote caching enabled and a non-null cache service.
        if (cacheManager.getProperties().getLocalCache() != null) {
            subscribeKeyEvictEvent();
            //开启远程缓存时才订阅Redis key 过期事件
            if (cacheManager.getProperties().isRemoteCache() && cacheManager.getCacheService() != null) {
                subscribeKeyExpiredEvent();
            }
        }
    }

    /**
     * 订阅Redis Key变更事件
     * 使用Redis 发布订阅功能实现本地缓存同步, 订阅key变化事件
     */
    protected void subscribeKeyEvictEvent() {
        IRedisSubProcessor<String> processor = (channel, message) -> {
            if (log.isInfoEnabled()) {
                log.info("process key evict event,channel={},message={}", channel, message);
            }
            CacheMessage cacheMessage = JacksonUtil.readValue(message, CacheMessage.class);
            if (cacheMessage == null) {
                log.warn("message can't cast CacheMessage object!");
                return;
            }
            // Messages whose publisher equals COMMON_SRC are dropped before any cache lookup.
            if (LocalCacheManager.COMMON_SRC.equals(cacheMessage.getPublisher())) {
                return;
            }
            String cacheName = cacheMessage.getCacheName();
            if (StrUtil.isBlank(cacheName)) {
                log.warn("can't found cacheName={} from CacheMessage object!", cacheName);
                return;
            }
            // The cast assumes every cache map value is a LocalCache; an unknown cache name is
            // only logged.
            LocalCache localCache = (LocalCache) cacheManager.getCacheMap().get(cacheName);
            if (localCache == null) {
                log.warn("can't found cacheName={} from LocalCache object!", cacheName);
                return;
            }
            ILocalCacheService localCacheService = localCache.getLocalCacheService();
            if (localCacheService == null) {
                log.warn("can't found cacheName={} from ILocalCacheService object!", cacheName);
                return;
            }
            // Event values other than EVICT, CLEAR and PUT reach the default branch and change
            // nothing.
            switch (cacheMessage.getEvent()) {
                case EVICT:
                    // EVICT checks the group only for null, while PUT below uses a blank check, so
                    // an empty-string group takes the grouped delete but the ungrouped put.
                    if (cacheMessage.getGroup() != null) {
                        localCacheService.delCache(cacheMessage.getGroup(), cacheMessage.getKey());
                    } else {
                        localCacheService.delCache(cacheMessage.getKey());
                    }
                    break;
                case CLEAR:
                    localCacheService.cleanUp();
                    break;
                case PUT:
                    Object value;
                    // The value is rebuilt with FastJson into the class named by parameterTypes; a
                    // blank type name or a class that cannot be loaded keeps the raw message value
                    // instead.
                    try {
                        String parameterTypes = cacheMessage.getParameterTypes();
                        if (StrUtil.isBlank(parameterTypes)) {
                            log.warn("can't found object classType from CacheMessage object!");
                            value = cacheMessage.getValue();
                        } else {
                            value = FastJsonUtil.parseObject(cacheMessage.getValue(), Class.forName(parameterTypes));
                        }
                    } catch (ClassNotFoundException e) {
                        value = cacheMessage.getValue();
                        log.warn("redis缓存同步本地数据转换异常:", e);
                    }
                    if (StrUtil.isNotBlank(cacheMessage.getGroup())) {
                        localCacheService.setCache(cacheMessage.getGroup(), cacheMessage.getKey(), value);
                    } else {
                        localCacheService.setCache(cacheMessage.getKey(), value);
                    }
                    break;
                default:
                    break;
            }
        };
        // The same processor is subscribed to the sync topic once per configured group and then
        // once on the ungrouped topic, so every channel shares one handler.
        if (cacheManager.getProperties().getCacheSyncGroups() != null) {
            for (String group : cacheManager.getProperties().getCacheSyncGroups()) {
                cacheManager.getCacheService().subscribe(group, cacheManager.getProperties().getCacheSyncTopic(), processor);
            }
        }
        cacheManager.getCacheService().subscribe(cacheManager.getProperties().getCacheSyncTopic(), processor);
    }
    /**
     * 订阅Redis key 过期事件
     */
    protected void subscribeKeyExpiredEvent() {
        IRedisSubProcessor<String> processor = (channel, message) -> {
            if (log.isDebugEnabled()) {
                log.debug("process key expired event,channel={},message={}", channel, message);
            }
            // A limit of three keeps colons inside the key, so "g:users:a:b" gives cache name
            // "users" and key "a:b"; messages with fewer than three parts are ignored.
            String[] messages = message.split(":", 3);
            if (messages != null && messages.length >= 3) {
                LocalCache localCache = (LocalCache) cacheManager.getCacheMap().get(messages[1]);
                if (localCache == null) {
                    return;
                }
                ILocalCacheService localCacheService = localCache.getLocalCacheService();
                //格式为【group:cacheName:key】，key 可含冒号
                if(localCache.getGroup() != null){
                    localCacheService.delCache(localCache.getGroup(), messages[2]);
                }else{
                    localCacheService.delCache(messages[2]);
                }
            }
        };
        cacheManager.getCacheService().subscribeKeyExpiredEvent(processor);
    }
}
