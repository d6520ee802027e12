/*
 * Mutable bean describing one cache change to be shared between nodes: the publisher, the event,
 * the cache name, group and key, and the value as text together with its class name. The
 * no-argument constructor and the setters let a serializer rebuild it field by field, while the
 * three-argument constructor fills only publisher, event and cache name and leaves the other
 * fields null until they are set.
 */
package com.brasanor.huieryun.starter.localcache;

import java.io.Serializable;

/**
 * 本地缓存同步消息，以JSON在Redis主题上发布
 */
public class CacheMessage implements Serializable {

    /**
     * A fixed serial version keeps Java-serialized messages readable across builds as long as the
     * field set does not change.
     */
    private static final long serialVersionUID = -3418532094561358741L;

    /**
     * 发布节点（LocalCacheManager.COMMON_SRC）
     */
    private String publisher;

    private CacheEvent event;

    private String cacheName;

    private String group;

    private String key;

    /**
     * 值的FastJson文本
     */
    private String value;

    /**
     * 值的类名
     */
    private String parameterTypes;

    public CacheMessage() {
    }

    /**
     * Group, key, value and type are not set here; callers must set the ones the event needs.
     */
    public CacheMessage(String publisher, CacheEvent event, String cacheName) {
        this.publisher = publisher;
        this.event = event;
        this.cacheName = cacheName;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public CacheEvent getEvent() {
        return event;
    }

    public void setEvent(CacheEvent event) {
        this.event = event;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParameterTypes() {
        return parameterTypes;
    }

    public void setParameterTypes(String parameterTypes) {
        this.parameterTypes = parameterTypes;
    }
}
