/*
 * Lists the cache deployment modes, each carrying the lowercase name used in configuration.
 */
package com.brasanor.huieryun.cache.api.constants;

/**
 * 缓存运行模式
 */
public enum WorkModel {

	SINGLE("single"),
	CLUSTER("cluster"),
	SENTINEL("sentinel"),
	SHARDING("sharding");

	private final String name;

	WorkModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 按名称（忽略大小写）查找，找不到返回null
	 */
	public static WorkModel getByName(String name) {
		// Compares against the lowercase name field, so "Cluster" matches CLUSTER; a null name
		// matches nothing and the method returns null.
		for (WorkModel workModel : values()) {
			if (workModel.name.equalsIgnoreCase(name)) {
				return workModel;
			}
		}
		return null;
	}
}
