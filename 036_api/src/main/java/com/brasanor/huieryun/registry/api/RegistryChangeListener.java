/*
 * Callbacks for a watched group and key: onUpdate receives the new value, onDelete none.
 */
package com.brasanor.huieryun.registry.api;

/**
 * 监控服务
 */
public interface RegistryChangeListener {

    void onUpdate(String group, String key, String value);

    void onDelete(String group, String key);

}
