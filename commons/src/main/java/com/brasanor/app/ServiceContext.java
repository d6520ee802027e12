/*
 * Per-thread request context: the ThreadLocal gives each thread its own instance, created on first
 * access, which holds string attachments and app credentials. Typed getters read fixed "yes.req.*"
 * keys and convert the numeric ones to Long. Entries stay on the thread until remove or
 * setAttachment with a null value deletes them.
 */
package com.brasanor.app;

import java.util.HashMap;
import java.util.Map;

/**
 * 〈当前线程的服务上下文〉<br>
 * 请求的用户、租户等以"yes.req.*"附件保存。
 */
public class ServiceContext {
    private static final ThreadLocal<ServiceContext> CONTEXT = ThreadLocal.withInitial(ServiceContext::new);

    /**
     * Not synchronized; getContext hands each thread a separate instance.
     */
    private final Map<String, Object> attachments = new HashMap<>();

    private String appId;

    private String appSecret;

    public static ServiceContext getContext() {
        return CONTEXT.get();
    }

    public void setAttachment(String key, String value) {
        // A null value removes the key, so the map never holds null and getAttachments can call
        // toString on every value.
        if (value == null) {
            attachments.remove(key);
        } else {
            attachments.put(key, value);
        }
    }

    public String getAttachment(String key) {
        Object value = attachments.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Builds a new map, so callers that change it leave the context unchanged.
     */
    public Map<String, String> getAttachments() {
        Map<String, String> map = new HashMap<>(attachments.size());
        attachments.forEach((k, v) -> map.put(k, v.toString()));
        return map;
    }

    public Map<String, Object> getKeys() {
        return new HashMap<>(attachments);
    }

    public void remove(String key) {
        attachments.remove(key);
    }

    public String getRequestId() {
        return getAttachment("yes.req.requestId");
    }

    public String getRequestUserCode() {
        return getAttachment("yes.req.userCode");
    }

    public Long getRequestUserId() {
        return toLong(getAttachment("yes.req.userId"));
    }

    public Long getRequestTenantId() {
        return toLong(getAttachment("yes.req.tenantId"));
    }

    public Long getRequestInstanceId() {
        return toLong(getAttachment("yes.req.instanceId"));
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    private static Long toLong(String value) {
        // Null or empty text gives null, "12" gives 12L, and any other non-numeric text makes
        // Long.valueOf throw NumberFormatException.
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }
}
