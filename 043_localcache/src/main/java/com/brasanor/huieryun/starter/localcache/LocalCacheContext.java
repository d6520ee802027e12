/*
 * Per-thread holder of string-keyed values, used mainly to pass a cached method's return type from
 * the advisor to LocalCache.lookup on the same thread. Each thread gets its own instance lazily
 * from the ThreadLocal, so nothing is shared across threads.
 */
package com.brasanor.huieryun.starter.localcache;

import cn.hutool.core.util.RandomUtil;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地缓存Context
 *
 *
 */
public class LocalCacheContext {

    private static final Logger log = LoggerFactory.getLogger(LocalCacheContext.class);
    public static final String METHOD_RETURN_TYPE = "localcache.method.returnType";

    private static final ThreadLocal<LocalCacheContext> LOCAL = ThreadLocal.withInitial(LocalCacheContext::new);

    public static LocalCacheContext getContext() {
        return LOCAL.get();
    }


    /**
     * Random id in [0, Long.MAX_VALUE) that appears only in log lines, to tell one thread's
     * context from another.
     */
    private final Long contextId = RandomUtil.randomLong(Long.MAX_VALUE);

    /**
     * 存放key-value缓存
     */
    private final Map<String, Object> mapValue = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null values, so a null value removes the key instead of being
     * stored.
     */
    public void set(String key, Object value) {
        if (value == null) {
            mapValue.remove(key);
        } else {
            mapValue.put(key, value);
        }
    }

    public void remove(String key) {
        mapValue.remove(key);
    }

    public Object get(String key) {
        return mapValue.get(key);
    }


    /**
     * 获取方法返回值类型
     *
     * @return 返回值类型Type
     */
    public Type getReturnType() {
        if (log.isInfoEnabled()) {
            log.info("getReturnType, contextId={}", contextId);
        }
        return (Type) mapValue.get(METHOD_RETURN_TYPE);
    }

    /**
     * 设置方法返回值类型
     *
     * @param returnType 返回值类型Type
     */
    public void setReturnType(Type returnType) {
        if (log.isInfoEnabled()) {
            log.info("setReturnType, contextId={}, returnType={}", contextId, returnType);
        }
        // Unlike set, this puts directly, so returnType must not be null.
        mapValue.put(METHOD_RETURN_TYPE, returnType);
    }
    /**
     * 删除方法返回值类型
     */
    public void removeReturnType(){
        log.info( "removeReturnType, contextId={}",contextId);
        mapValue.remove(METHOD_RETURN_TYPE);
    }


}
