/*
 * Spring Boot configuration that binds LocalCacheRegistryProperties, enables Spring caching and
 * exposes a LocalCacheManager built from those properties and an optional ICacheService. When the
 * remoteCache property is true, it also registers the advisor that records cached methods' return
 * types for remote deserialization. Startup fails in the constructor if remote caching is enabled
 * without an ICacheService bean. afterPropertiesSet then only logs what is configured.
 */
package com.brasanor.huieryun.starter.localcache;

import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.util.JacksonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Role;

/**
 * 类说明: 本地缓存自动配置类
 * 用于初始化本地缓存配置信息
 */
@EnableCaching
@EnableConfigurationProperties(LocalCacheRegistryProperties.class)
public class LocalCacheAutoConfiguration implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(LocalCacheAutoConfiguration.class);

    private final LocalCacheRegistryProperties properties;
    private final ICacheService cacheService;

    public LocalCacheAutoConfiguration(LocalCacheRegistryProperties properties, ObjectProvider<ICacheService> cacheService) throws IllegalAccessException {
        if (log.isDebugEnabled()) {
            log.debug(JacksonUtil.toJson(properties));
        }
        this.properties = properties;

        // getIfAvailable yields null when no ICacheService bean exists, which is accepted only
        // while remote caching is off.
        this.cacheService = cacheService.getIfAvailable();
        //开启远程缓存得有服务属性配置ICacheService实例
        if (properties.isRemoteCache() && this.cacheService == null) {
            throw new IllegalAccessException("远程缓存尚未配置");
        }
    }

    @Bean
    public LocalCacheManager cacheManager() {
        return new LocalCacheManager(this.properties, this.cacheService);
    }

    /**
     * Registered only under prefix huieryun.localcacheregistryvo with remoteCache=true, the case
     * in which lookups read typed values from Redis. The infrastructure role marks it as framework
     * support.
     */
    @Bean
    @ConditionalOnProperty(prefix = "huieryun.localcacheregistryvo", name = "remoteCache", havingValue = "true")
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public CacheReturnTypeSourceAdvisor returnTypeSourceAdvisor(CacheManager cacheManager) {
        return new CacheReturnTypeSourceAdvisor(cacheManager);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // These checks only log, so a missing local cache or cache service does not stop startup
        // here.
        if (properties == null) {
            log.error("localcacheregistryvo 尚未配置");
            return;
        }
        if (properties.getLocalCache() == null) {
            log.warn("localcacheregistryvo 本地缓存尚未配置");
        }
        if (cacheService == null) {
            log.warn("localcacheregistryvo 远程缓存尚未配置");
        }
        log.info("LocalCacheAutoConfiguration 已装载");
    }
}
