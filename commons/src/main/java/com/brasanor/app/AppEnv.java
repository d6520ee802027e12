/*
 * Holds an application's id and secret and answers property lookups from two layers: first a
 * concurrent map filled by putObject, then the Spring Environment, which Spring injects through
 * EnvironmentAware.
 */
package com.brasanor.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 〈应用环境〉<br>
 * 应用的appId/appSecret及配置项；putObject放入的值优先于Spring Environment中的配置。
 */
public class AppEnv implements EnvironmentAware {
    /**
     * ConcurrentHashMap rejects null, so putObject with a null key or value throws
     * NullPointerException.
     */
    private final Map<String, String> objects = new ConcurrentHashMap<>();

    private Environment environment;

    private String appId;

    private String appSecret;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public String getProperty(String key) {
        String value = objects.get(key);
        // Falls back to the Environment only when the map has no entry and an environment is set;
        // before injection, a key missing from the map gives null.
        return value != null || environment == null ? value : environment.getProperty(key);
    }

    public void putObject(String key, String value) {
        objects.put(key, value);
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
}
