/*
 * Implements the group-free overloads of IRegistryService by forwarding them to the group-taking
 * ones with the stored default group. It also builds the JSON and YAML object variants on top of
 * the abstract put and get that subclasses provide. Writes turn the value into text before put;
 * reads fetch the string with get and parse it, returning null when the key has no value. Watching
 * goes through watch, which records one listener per group/key pair in a shared map and hands only
 * the first one to the subclass's registerChangeListner hook.
 */
package com.brasanor.huieryun.registry.api;

import com.brasanor.huieryun.registry.vo.RegistryItemVo;
import com.brasanor.util.JacksonUtil;
import com.brasanor.util.SnakeYamlUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRegistryService implements IRegistryService {
    private static final Logger logger = LoggerFactory.getLogger(AbstractRegistryService.class);

    /**
     * Held for subclasses; in this class only setCipherDecodeKey assigns it.
     */
    protected String cipherDecodeKey;
    /**
     * Default group used by each overload without a group argument; this class never assigns it.
     */
    protected String group;

    /**
     * Listeners already registered, keyed by group + "/" + key, e.g. group app and key db.url give
     * app/db.url; one listener per pair.
     */
    protected Map<String, RegistryChangeListener> mapKeyListner = new HashMap<>();

    public boolean put(String key, String value) {
        return put(this.group, key, value);
    }

    public boolean putObject(String key, Object value) {
        return putObject(this.group, key, value);
    }

    @Override
    public boolean putObject(String group, String key, Object value) {
        // Serializes with Jackson so the stored text is JSON, which getObject reads back the same
        // way.
        return put(group, key, JacksonUtil.toJson(value));
    }

    @Override
    public boolean putObjectAsYaml(String key, Object value) {
        return putObjectAsYaml(this.group, key, value);
    }

    @Override
    public boolean putObjectAsYaml(String group, String key, Object value) {
        // Stores YAML text, to be read back with getObjectByYaml or getMapByYaml.
        return put(group, key, SnakeYamlUtil.toYaml(value));
    }

    @Override
    public String get(String key) {
        return get(group, key);
    }

    @Override
    public RegistryItemVo[] getPrefix(String key) {
        return getPrefix(group, key);
    }

    public <T> T getObject(String key, Class<T> valueClass) {
        return getObject(group, key, valueClass);
    }

    public <T> T getObject(String group, String key, Class<T> valueClass) {
        String value = get(group, key);
        // For String the raw stored text is returned unparsed, null included, so plain string
        // values never go through JSON parsing.
        if (valueClass.equals(String.class)) {
            return valueClass.cast(value);
        }
        // A missing key yields null instead of parsing.
        if (value != null) {
            return JacksonUtil.readValue(value, valueClass);
        }

        return null;
    }

    @Override
    public <T> T getObjectByYaml(String key, Class<T> valueClass) {
        return getObjectByYaml(group, key, valueClass);
    }

    @Override
    public <T> T getObjectByYaml(String group, String key, Class<T> valueClass) {
        String value = get(group, key);
        if (value == null) {
            return null;
        }

        return SnakeYamlUtil.readValue(value, valueClass);
    }

    @Override
    public Map<String, Object> getMapByYaml(String key) {
        return getMapByYaml(group, key);
    }

    @Override
    public Map<String, Object> getMapByYaml(String group, String key) {
        String value = get(group, key);
        if (value == null) {
            return null;
        }

        // Parses the YAML document into a map of its top-level keys.
        return SnakeYamlUtil.readValueAsMap(value);
    }

    @Override
    public Map<String, Object> getMapByYaml(String[] keys) {
        return getMapByYaml(group, keys);
    }

    @Override
    public Map<String, Object> getMapByYaml(String group, String[] keys) {
        // Always returns a map, empty when keys is empty or no key has a value.
        Map<String, Object> values = new HashMap<>();

        for (String key : keys) {
            Map<String, Object> value = getMapByYaml(group, key);
            if (value != null) {
                // Merging is shallow and in key order: if two documents share a top-level key, the
                // later key's value replaces the earlier one whole.
                values.putAll(value);
            }
        }

        return values;
    }

    @Override
    public void delete(String key) {
        delete(group, key);
    }

    @Override
    public void watch(String key, RegistryChangeListener registryChangeListener) {
        watch(this.group, key, registryChangeListener);
    }

    public void watch(String group, String key, RegistryChangeListener registryChangeListener) {
        String mapKey = group + "/" + key;
        RegistryChangeListener oldListener = mapKeyListner.get(mapKey);
        // The backend hook runs first and the listener is recorded only after it returns, so a
        // hook that throws leaves nothing recorded and a later watch can try again.
        if (oldListener == null) {
            registerChangeListner(group, key, registryChangeListener);
            mapKeyListner.put(mapKey, registryChangeListener);
        } else if (!oldListener.equals(registryChangeListener)) {
            logger.info("registering listener is invalid for group={}, key={}", group, key);
        }
    }

    public RegistryChangeListener getRegistryChangeListener(String group, String key) {
        String mapKey = group + "/" + key;
        // Returns null when watch was never called for this group and key.
        return mapKeyListner.get(mapKey);
    }

    /**
     * Backend-specific subscription; watch calls it at most once per group/key pair while the map
     * holds an entry for it.
     */
    protected abstract void registerChangeListner(String group, String key, RegistryChangeListener registryChangeListener);

    public void setCipherDecodeKey(String key) {
        this.cipherDecodeKey = key;
    }

}
