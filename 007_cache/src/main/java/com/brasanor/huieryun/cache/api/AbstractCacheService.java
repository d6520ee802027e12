/*
 * Keeps the default group and registry configuration shared by cache service implementations; init
 * sets both, each setter changes one, and subclasses read the protected fields directly.
 */
package com.brasanor.huieryun.cache.api;

import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

/**
 * 缓存服务抽象类：保存默认分组与注册配置
 */
public abstract class AbstractCacheService implements ICacheService {

	protected String group;

	protected CacheRegistryVo cacheRegistryVo;

	/**
	 * 初始化
	 *
	 * @param group 默认分组
	 * @param cacheRegistryVo 注册配置
	 */
	public void init(String group, CacheRegistryVo cacheRegistryVo) {
		this.group = group;
		this.cacheRegistryVo = cacheRegistryVo;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	public void setCacheRegistryVo(CacheRegistryVo cacheRegistryVo) {
		this.cacheRegistryVo = cacheRegistryVo;
	}

	@Override
	public String getDefaultGroup() {
		// Returns the same field as getGroup, so it reflects whichever of init or setGroup ran
		// last.
		return group;
	}
}
