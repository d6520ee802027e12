/*
 * Lists the five canal connection modes, each tied to a lowercase config name; getByName maps a
 * config string to its mode ignoring case, so "Kafka" and "KAFKA" both resolve to KAFKA.
 */
package com.brasanor.huieryun.datadistribute.impl;

/**
 * canal 客户端类型
 */
public enum CanalClientType {

	/**
	 * 单节点模式
	 */
	SIMPLE("simple"), 
	/**
	 * 集群模式，订阅单个destination
	 */
	CLUSTER("cluster"), 
	/**
	 * 阿里云RocketMQ实现
	 */
	ALIYUNMQ("aliyunmq"), 
	/**
	 * RocketMQ实现
	 */
	ROCKETMQ("rocketmq"), 
	/**
	 * kafka实现
	 */
	KAFKA("kafka");

	private String name;

	CanalClientType(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	/**
	 * 根据名字获取 canal 客户端类型，忽略大小写，找不到时返回null
	 * @param name
	 */
	public static CanalClientType getByName(String name) {
		for (CanalClientType type : values()) {
			if (type.name.equalsIgnoreCase(name))
				return type;
		}
		// A null name or one matching no mode ends here, e.g. "mysql".
		return null;
	}

}
