/*
 * Adds no fields of its own: Spring Boot binds the settings inherited from CacheRegistryVo onto it
 * once it is registered as a properties bean.
 */
package com.brasanor.huieryun.starter.searchindexbuilder;

import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 缓存注册配置，绑定 huieryun.cacheregistryvo 前缀
 */
@ConfigurationProperties(prefix = "huieryun.cacheregistryvo")
public class CacheRegistryProperties extends CacheRegistryVo {
	private static final long serialVersionUID = -5998496814266185347L;
}
