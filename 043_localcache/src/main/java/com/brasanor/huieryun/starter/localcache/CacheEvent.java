/*
 * Kinds of change one node broadcasts so other nodes update their local caches.
 */
package com.brasanor.huieryun.starter.localcache;

/**
 * 本地缓存事件类型
 *
 */
public enum CacheEvent {
    EVICT, CLEAR, PUT;
}
