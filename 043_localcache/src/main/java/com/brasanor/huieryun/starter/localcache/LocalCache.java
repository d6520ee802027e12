package com.brasanor.huieryun.starter.localcache;

import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.localcache.api.ILocalCacheService;
import com.brasanor.huieryun.localcache.api.LocalCacheFactory;
import com.brasanor.util.FastJsonUtil;
import com.brasanor.util.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.support.NullValue;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.lang.Nullable;

/**
 * 类说明: 使用spring cache接口,
 * 将本地缓存与远程缓存通过统一的类接口包装起来
 */
public class LocalCache implements Cache {

    private static final Logger log = LoggerFactory.getLogger(LocalCache.class);

    /**
     * 组名
     */
    protected String group;

    private final LocalCacheRegistryProperties properties;

    /**
     * 是否允许空值缓存
     */
    private final boolean allowNullValues;
    /**
     * 本地缓存
     */
    private final ILocalCacheService localCacheService;
    /**
     * 远程缓存
     */
    private final ICacheService cacheService;
    /**
     * 缓存区域名称
     */
    private final String name;

    /**
     * localCacheService stays null when no local cache is configured. Every local step below is
     * then skipped.
     */
    public LocalCache( String name, LocalCacheRegistryProperties properties, ICacheService cacheService) {
        this.allowNullValues = properties.isAllowNullValues();
        this.name = name;
        if (properties.getLocalCache() != null) {
            this.localCacheService = LocalCacheFactory.createCache(null, properties.getLocalCache());
        } else {
            this.localCacheService = null;
        }
        this.properties = properties;
        this.cacheService = cacheService;
    }


    /**
     * 获取实际的Cache KEY
     *
     * @param key
     * @return
     */
    protected Object getActualBizKey(Object key) {
        return key;
    }

    /**
     * lookup 首先访问本地缓存，看是否能命中，如果命中则使用本地缓存数据
     * 否则，访问Redis远程缓存，如果命中则同步远程缓存里的数据到本地缓存
     * 最后，如果都没有命中则返回null，缓存失效
     *
     * @param key
     * @param type
     * @return
     */
    @Nullable
    protected <T> Object lookup(Object key, @Nullable Type type) {
        // The type is resolved in this order: the explicit argument, then the return type that the
        // interceptor stored on this thread, then Object.class.
        Type clazz = type;
        if (clazz == null) {
            clazz = LocalCacheContext.getContext().getReturnType();
            if(log.isInfoEnabled()){
                log.info("after get returnType form serviceContext,cacheName={},cacheKey={},returnType={}",name,key,clazz);
            }
            if(clazz == null){
                clazz = Object.class;
            }
        }
        if(log.isInfoEnabled()){
            log.info("lookup cache value,cacheName={},cacheKey={},returnType={}",name,key,clazz);
        }
        Object value = null;
        if (localCacheService != null) {
            String localKey = String.valueOf(key);
            // The local cache takes only a Class. A generic type such as List<User> falls back to
            // Object.class locally, while the remote read below keeps the full generic type.
            Class<?> localClass = clazz instanceof Class ? (Class<?>) clazz : Object.class;
            if (group != null) {
                value = localCacheService.getCache(group, localKey, localClass);
            }else{
                value = localCacheService.getCache(localKey, localClass);
            }
        }
        if (value != null) {
            return value;
        }
        //本地缓存未命中 访问远程Redis缓存
        if (properties.isRemoteCache() && cacheService != null) {
            // Local and remote keys differ. For cache "users" and key 42 the local key is "42" and
            // the remote key is "users:42".
            String remoteKey = combineKey(key);
            if (group != null) {
                value = cacheService.getCache(group, remoteKey, new GenericTypeReference(clazz));
            } else {
                value = cacheService.getCache(remoteKey, new GenericTypeReference(clazz));
            }
            //同步远程缓存数据到本地缓存
            if (value != null && localCacheService!=null) {
                String localKey = String.valueOf(key);
                if (group != null) {
                    localCacheService.setCache(group, localKey, value);
                } else {
                    localCacheService.setCache(localKey, value);
                }
            }
        }
        // Null means a miss. A cached NullValue is non-null and counts as a hit.
        return value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Object getNativeCache() {
        return this;
    }

    /**
     * Return the value to which this cache maps the specified key.
     * <p>Returns {@code null} if the cache contains no mapping for this key;
     * otherwise, the cached value (which may be {@code null} itself) will
     * be returned in a {@link ValueWrapper}.
     *
     * @param key the key whose associated value is to be returned
     * @return the value to which this cache maps the specified key,
     * contained within a {@link ValueWrapper} which may also hold
     * a cached {@code null} value. A straight {@code null} being
     * returned means that the cache contains no mapping for this key.
     */
    @Override
    @Nullable
    public Cache.ValueWrapper get(Object key) {
        if(log.isDebugEnabled()){
            log.debug("get,cacheName={},cacheKey={}",name,key);
        }
        key = getActualBizKey(key);
        Object value = lookup(key, null);
        return toValueWrapper(value);
    }


    /**
     * Return the value to which this cache maps the specified key,
     * generically specifying a type that return value will be cast to.
     * <p>Note: This variant of {@code get} does not allow for differentiating
     * between a cached {@code null} value and no cache entry found at all.
     * Use the standard {@link #get(Object)} variant for that purpose instead.
     *
     * @param key  the key whose associated value is to be returned
     * @param type the required type of the returned value (may be
     *             {@code null} to bypass a type check; in case of a {@code null}
     *             value found in the cache, the specified type is irrelevant)
     * @return the value to which this cache maps the specified key
     * (which may be {@code null} itself), or also {@code null} if
     * the cache contains no mapping for this key
     * @throws IllegalStateException if a cache entry has been found
     *                               but failed to match the specified type
     * @see #get(Object)
     */
    @Override
    @Nullable
    public <T> T get(Object key, @Nullable Class<T> type) {
        if(log.isDebugEnabled()){
            log.debug("get,cacheName={},cacheKey={},type={}",name,key,type);
        }
        key = getActualBizKey(key);
        // Throws IllegalStateException when the stored value is not an instance of the requested
        // type.
        Object value = fromStoreValue(lookup(key, type));
        if (value != null && type != null && !type.isInstance(value)) {
            throw new IllegalStateException("Cached value is not of required type [" + type.getName() + "]: " + value);
        }
        return (T) value;
    }

    /**
     * Return the value to which this cache maps the specified key, obtaining
     * that value from {@code valueLoader} if necessary. This method provides
     * a simple substitute for the conventional "if cached, return; otherwise
     * create, cache and return" pattern.
     * <p>If the {@code valueLoader} throws an exception, it is wrapped in
     * a {@link ValueRetrievalException}
     *
     * @param key
     * @param valueLoader
     * @return
     * @note 如果从远程缓取到数据，则同步到本地缓存，未命中则会缓存数据到远程以及本地缓存
     */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(Object key, Callable<T> valueLoader) {
        if (log.isDebugEnabled()) {
            log.debug("get,cacheName={},cacheKey={},valueLoader.type={}", name, key, valueLoader.getClass().getGenericSuperclass());
        }
        key = getActualBizKey(key);
        Object value = lookup(key, null);
        if (value != null) {
            return (T) fromStoreValue(value);
        } else {
            try {
                //不命中则缓存到本地以及远程
                value = valueLoader.call();
                Object storeValue = toStoreValue(value);
                // The wrapped store value is cached, but the raw loader result is returned.
                put(key, storeValue);
                return (T) value;
            } catch (Exception e) {
                throw new ValueRetrievalException(key, valueLoader, e.getCause());
            }
        }
    }

    /**
     * Associate the specified value with the specified key in this cache.
     * <p>If the cache previously contained a mapping for this key, the old
     * value is replaced by the specified value.
     *
     * @param key
     * @param value
     * @note 同时写入远程缓存及本地缓存
     */
    @Override
    public void put(Object key, @Nullable Object value) {
        if (log.isDebugEnabled()) {
            log.debug("put,cacheName={},cacheKey={},value={}", name, key, value);
        }
        key = getActualBizKey(key);
        // The remote write comes first. A non-null cacheService is guaranteed here, because
        // LocalCacheAutoConfiguration refuses to start with remoteCache on and no ICacheService.
        if (properties.isRemoteCache()) {
            String remoteKey = combineKey(key);
            if (group != null) {
                cacheService.setCache(group, remoteKey, value);
            } else {
                cacheService.setCache(remoteKey, value);
            }
        }
        if (localCacheService != null) {
            String localKey = String.valueOf(key);
            if (group != null) {
                localCacheService.setCache(group, localKey, value);
            } else {
                localCacheService.setCache(localKey, value);
            }
            //如果开启远程Redis缓存，回发本地缓存变更事件，用于同步更新本地缓存
            if (cacheService != null) {
                distributeEvent(CacheEvent.PUT, localKey, value);
            }
        }
    }

    /**
     * Atomically associate the specified value with the specified key in this cache
     * if it is not set already.
     * <p>This is equivalent to:
     * <pre><code>
     * Object existingValue = cache.get(key);
     * if (existingValue == null) {
     *     cache.put(key, value);
     *     return null;
     * } else {
     *     return existingValue;
     * }
     * </code></pre>
     * except that the action is performed atomically. While all out-of-the-box
     * {@link CacheManager} implementations are able to perform the put atomically,
     * the operation may also be implemented in two steps, e.g. with a check for
     * presence and a subsequent put, in a non-atomic way. Check the documentation
     * of the native cache implementation that you are using for more details.
     *
     * @param key   the key with which the specified value is to be associated
     * @param value the value to be associated with the specified key
     * @return the value to which this cache maps the specified key (which may be
     * {@code null} itself), or also {@code null} if the cache did not contain any
     * mapping for that key prior to this call. Returning {@code null} is therefore
     * an indicator that the given {@code value} has been associated with the key.
     * @see #put(Object, Object)
     */
    @Nullable
    public Cache.ValueWrapper putIfAbsent(Object key, Object value) {
        if (log.isDebugEnabled()) {
            log.debug("putIfAbsent,cacheName={},cacheKey={},value={}", name, key, value);
        }
        key = getActualBizKey(key);
        Object oldValue = lookup(key, value.getClass());
        if (null == oldValue) {
            this.put(key, value);
        }
        return toValueWrapper(oldValue);
    }

    /**
     * Evict the mapping for this key from this cache if it is present.
     *
     * @param key
     */
    @Override
    public void evict(Object key) {
        if (log.isDebugEnabled()) {
            log.debug("evict,cacheName={},cacheKey={}", name, key);
        }
        key = getActualBizKey(key);
        if (properties.isRemoteCache()) {
            String remoteKey = combineKey(key);
            if (group != null) {
                cacheService.delCache(group, remoteKey);
            } else {
                cacheService.delCache(remoteKey);
            }
        }

        if (localCacheService != null) {
            String localKey = String.valueOf(key);
            if (group != null) {
                localCacheService.delCache(group, localKey);
            } else {
                localCacheService.delCache(localKey);
            }
            // 如果开启远程Redis缓存，回发本地缓存变更事件，用于同步更新本地缓存
            if (cacheService != null) {
                distributeEvent(CacheEvent.EVICT, localKey, null);
            }
        }
    }

    /**
     * Remove all mappings from the cache.
     */
    @Override
    public void clear() {
        if (log.isDebugEnabled()) {
            log.debug("clear");
        }
        if (properties.isRemoteCache()) {
            if (group != null) {
                // Deletes every remote key of this cache by pattern. For cache "users" the pattern
                // is "users:*".
                cacheService.delCacheByPattern(group, combineKey("*"));
            } else {
                cacheService.delCacheByPattern(combineKey("*"));
            }
        }
        if (localCacheService != null) {
            localCacheService.deleteAllCacheValues();
            // 通知其它节点清理本地缓存
            if (cacheService != null) {
                distributeEvent(CacheEvent.CLEAR, null, null);
            }
        }
    }

    /**
     * 发送同步缓存事件，通知其它节点缓存变更
     *
     * @param key
     * @param event
     * @param value
     */
    private void distributeEvent(CacheEvent event, String key, Object value) {
        CacheMessage message = new CacheMessage(LocalCacheManager.COMMON_SRC, event, this.name);
        message.setKey(key);
        // The value goes out as FastJson text with its runtime class name, so CacheEventListener
        // can parse it back to the same class. The envelope is Jackson JSON, which matches the
        // listener's readValue.
        message.setValue(FastJsonUtil.toJSONString(value));
        message.setGroup(group);
        message.setParameterTypes(value == null ? null : value.getClass().getName());
        // Grouped publishes go to the group's topic. Peers receive them only when that group is in
        // their cacheSyncGroups.
        if (group != null) {
            cacheService.publish(group, properties.getCacheSyncTopic(), JacksonUtil.toJson(message));
        } else {
            cacheService.publish(properties.getCacheSyncTopic(), JacksonUtil.toJson(message));
        }
    }


    /**
     * Convert the given value from the internal store to a user value
     * returned from the get method (adapting {@code null}).
     *
     * @param storeValue the store value
     * @return the value to return to the user
     */
    @Nullable
    protected Object fromStoreValue(@Nullable Object storeValue) {
        // NullValue becomes null only when null values are allowed. Otherwise it is returned
        // unchanged.
        if (this.allowNullValues && storeValue == NullValue.INSTANCE) {
            return null;
        }
        return storeValue;
    }

    /**
     * Convert the given user value, as passed into the put method,
     * to a value in the internal store (adapting {@code null}).
     *
     * @param userValue the given user value
     * @return the value to store
     */
    protected Object toStoreValue(@Nullable Object userValue) {
        if (userValue == null) {
            if (this.allowNullValues) {
                return NullValue.INSTANCE;
            }
            throw new IllegalArgumentException("Cache '" + getName() + "' is configured to not allow null values but null was provided");
        }
        return userValue;
    }


    /**
     * Wrap the given store value with a {@link ValueWrapper}, also going through
     * {@link #fromStoreValue} conversion. Useful for {@link #putIfAbsent} and
     * {@link #get(Object)} implementations.
     *
     * @param storeValue the original value
     * @return the wrapped value, or {@code null} if none
     * @see #fromStoreValue
     */
    @Nullable
    protected Cache.ValueWrapper toValueWrapper(@Nullable Object storeValue) {
        // A null result means no mapping. A wrapper holding null means a cached null.
        return (storeValue != null ? new SimpleValueWrapper(fromStoreValue(storeValue)) : null);
    }

    /**
     * 规则是缓存名+缓存key
     *
     * @param key
     * @return
     */
    private String combineKey(Object key) {
        return this.name + ":" + key;
    }

    /**
     * Carries a Type known only at run time. getType is overridden so Jackson uses that Type
     * instead of the one captured from the subclass signature.
     */
    private static class GenericTypeReference<T> extends TypeReference<T> {
        protected final Type _type;

        public GenericTypeReference(Type clazz) {
            this._type = clazz;
        }

        @Override
        public Type getType() {
            return this._type;
        }
    }

    public ILocalCacheService getLocalCacheService() {
        return localCacheService;
    }

    public ICacheService getCacheService() {
        return cacheService;
    }

    public String getGroup() {
        return group;
    }

    /**
     * While group is non-null, every read, write, evict, clear and published event uses the
     * grouped variants.
     */
    public void setGroup(String group) {
        this.group = group;
    }
}
