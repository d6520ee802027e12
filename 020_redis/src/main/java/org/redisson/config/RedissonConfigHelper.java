/*
 * Static pass-throughs that return, for each deployment mode, the matching server settings held by
 * a Redisson Config.
 */
package org.redisson.config;

/**
 * 读取Redisson配置（由YAML文件加载）中各模式的服务器配置。
 * Config的这些getter是protected的，所以本类放在org.redisson.config包中。
 */
public class RedissonConfigHelper {

	/**
	 * Callers get whatever the Config holds for that mode; this helper creates nothing itself.
	 */
	public static SingleServerConfig getSingleServerConfig(Config config) {
		return config.getSingleServerConfig();
	}

	public static SentinelServersConfig getSentinelServersConfig(Config config) {
		return config.getSentinelServersConfig();
	}

	public static ClusterServersConfig getClusterServersConfig(Config config) {
		return config.getClusterServersConfig();
	}

	public static MasterSlaveServersConfig getMasterSlaveServersConfig(Config config) {
		return config.getMasterSlaveServersConfig();
	}

	public static ReplicatedServersConfig getReplicatedServersConfig(Config config) {
		return config.getReplicatedServersConfig();
	}
}
