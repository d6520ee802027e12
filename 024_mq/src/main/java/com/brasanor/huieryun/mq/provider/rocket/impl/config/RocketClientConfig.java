/*
 * Builds a new RocketMQ ClientConfig on each call from a registry entry: the name-server address
 * comes from its broker list, the local IP is resolved, and the other settings are fixed values.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.config;

import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.net.LocalIpAddress;

import org.apache.rocketmq.client.ClientConfig;

public class RocketClientConfig {

	public static ClientConfig getClientConfig(MessageRegistryVo topicInfo) {
		ClientConfig clientConfig = new ClientConfig();
		clientConfig.setNamesrvAddr(topicInfo.getBrokerList());
		// Fixed to "DEFAULT"; an instance name set on the entry is not read here.
		clientConfig.setInstanceName("DEFAULT");
		clientConfig.setClientIP(LocalIpAddress.resolveLocalIp());
		clientConfig.setClientCallbackExecutorThreads(10);
		clientConfig.setPollNameServerInterval(30000);
		clientConfig.setHeartbeatBrokerInterval(30000);
		clientConfig.setPersistConsumerOffsetInterval(10000);
		clientConfig.setVipChannelEnabled(false);
		
		return clientConfig;
	}
}
