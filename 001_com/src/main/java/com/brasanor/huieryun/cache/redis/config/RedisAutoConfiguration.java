/*
 * Registers the Redis beans the cache layer uses once a RedisConnectionFactory bean exists: a
 * CustomStringRedisTemplate over that factory, and an IRedisCacheService built on the template and
 * the injected CacheRegistryVo. The ordering annotations run it after CustomRedisAutoConfiguration
 * and before Spring Boot's own Redis auto-configuration. Each bean is skipped when the application
 * already defines one of that type.
 */
package com.brasanor.huieryun.cache.redis.config;

import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.cache.api.IRedisCacheService;
import com.brasanor.huieryun.cache.redis.impl.RedisCacheServiceImpl;
import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.CustomRedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.CustomStringRedisTemplate;

/**
 * <p>
 * redis自动化配置
 * </p>
 *
 */
@AutoConfigureBefore(value = org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration.class)
@AutoConfigureAfter(CustomRedisAutoConfiguration.class)
@ConditionalOnBean({RedisConnectionFactory.class})
public class RedisAutoConfiguration {
    private static final String PROFILE_KEY = "active.profile";
    // Falls back to dev when no active profile is set, and is used only when cube.global.profile
    // is blank.
    @Value("${spring.profiles.active:dev}")
    private String profile;

    @Value("${cube.global.profile:}")
    private String globalProfile;

    @Value("${spring.application.name:}")
    private String envModule;

    @Value("${huieryun.cacheregistryvo.groupName:}")
    private String groupName;

    @Bean
    @ConditionalOnMissingBean(value = CustomStringRedisTemplate.class)
    public CustomStringRedisTemplate customStringRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        return new CustomStringRedisTemplate(redisConnectionFactory);
    }

    @Bean
    @ConditionalOnMissingBean
    public IRedisCacheService redisCacheService(CustomStringRedisTemplate stringRedisTemplate, CacheRegistryVo cacheRegistryVo) {
        // The service's group name is a prefix plus the active profile, and cube.global.profile
        // overrides spring.profiles.active. A configured groupName takes precedence over the
        // application name, so with no group name, application name order and no profiles set, the
        // group is order-dev.
        String activeProfile = StrUtil.isBlank(globalProfile) ? profile : globalProfile;
        RedisCacheServiceImpl redisCacheService = new RedisCacheServiceImpl(stringRedisTemplate);
        if (StrUtil.isNotBlank(groupName)) {
            redisCacheService.setGroup(groupName + "-" + activeProfile);
        } else {
            redisCacheService.setGroup(envModule + "-" + activeProfile);
        }
        redisCacheService.setCacheRegistryVo(cacheRegistryVo);
        return redisCacheService;
    }
}
