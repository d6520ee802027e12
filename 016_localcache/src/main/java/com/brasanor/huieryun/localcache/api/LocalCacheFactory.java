/*
 * Builds a cache service from a group and registry settings. The settings' type name is resolved
 * to one of three implementation class names. That class is loaded by reflection, cast to
 * AbstractLocalCacheService, initialised through init, and returned. Implementations are named
 * only as strings, so they are needed only on the runtime classpath.
 */
package com.brasanor.huieryun.localcache.api;

import com.brasanor.huieryun.localcache.constants.LocalCacheTypeEnum;
import com.brasanor.huieryun.localcache.vo.LocalCacheRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LocalCacheFactory {
    /**
     * 构建本地缓存对象
     *
     */
    public static final ILocalCacheService createCache(
            final String group,
            final LocalCacheRegistryVo cacheRegistryVo) {
        if (log.isDebugEnabled()) {
            log.debug("group={},cacheRegistryVo={}", group, cacheRegistryVo);
        }

        // A type name that getByName does not recognise yields null and is rejected before any
        // class is loaded.
        LocalCacheTypeEnum type = LocalCacheTypeEnum.getByName(cacheRegistryVo.getType());
        if (type == null) {
            throw new IllegalArgumentException("未指定CacheService类型");
        }

        String className = null;
        switch (type) {
            case CAFFEINE:
                className = "com.brasanor.huieryun.localcache.impl.caffeine.CaffeineCacheServiceImpl";
                break;
            case EHCACHE:
                className = "com.brasanor.huieryun.localcache.impl.ehcache.EhcacheCacheServiceImpl";
                break;
            case GUAVA:
                className = "com.brasanor.huieryun.localcache.impl.guava.GuavaCacheServiceImpl";
                break;
        }

        try {
            // The cast requires each implementation to extend AbstractLocalCacheService, because
            // init is defined there and not on the interface.
            AbstractLocalCacheService cacheService =
                    (AbstractLocalCacheService) Class.forName(className).newInstance();
            cacheService.init(group, cacheRegistryVo);

            return cacheService;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new BusinessRuntimeException("无法重试服务提供类：" + className);
        } catch (ClassNotFoundException e) {
            throw new BusinessRuntimeException("无法重试服务提供类：" + className);
        }
    }
}
