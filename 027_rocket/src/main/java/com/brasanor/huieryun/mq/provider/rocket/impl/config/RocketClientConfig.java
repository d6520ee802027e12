/*
 * Builds the RocketMQ ClientConfig that both the producer and the consumer factories copy onto
 * their clients. The name server address is taken from any registry type, but the other settings
 * are applied only when the entry is a RocketMessageRegistryVo. Blank strings and null intervals
 * leave the ClientConfig defaults in place.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.config;

import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.RocketMessageRegistryVo;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.ClientConfig;

public class RocketClientConfig {
	
	public static ClientConfig getClientConfig(MessageRegistryVo topicInfo) {
		ClientConfig clientConfig = new ClientConfig();
		clientConfig.setNamesrvAddr(topicInfo.getAddressesString());

		if(topicInfo instanceof RocketMessageRegistryVo) {
			RocketMessageRegistryVo rocketConfig = (RocketMessageRegistryVo)topicInfo;
			if (StringUtils.isNotBlank(rocketConfig.getInstanceName())) {
				clientConfig.setInstanceName(rocketConfig.getInstanceName());
			}
			if (StringUtils.isNotBlank(rocketConfig.getClientIP())) {
				clientConfig.setClientIP(rocketConfig.getClientIP());
			}
			// A thread count of zero or below falls back to the number of available processors,
			// for example 8 on an eight-core host.
			if (0 < rocketConfig.getConsumeThreadNums()) {
				clientConfig.setClientCallbackExecutorThreads(rocketConfig.getConsumeThreadNums());
			} else {
				int availProcessors = Runtime.getRuntime().availableProcessors();
				clientConfig.setClientCallbackExecutorThreads(availProcessors);
			}

			if (null != rocketConfig.getPollNameServerInterval()) {
				clientConfig.setPollNameServerInterval(rocketConfig.getPollNameServerInterval());
			}
			if (null != rocketConfig.getHeartbeatBrokerInterval()) {
				clientConfig.setHeartbeatBrokerInterval(rocketConfig.getHeartbeatBrokerInterval());
			}
			if (null != rocketConfig.getPersistConsumerOffsetInterval()) {
				clientConfig.setPersistConsumerOffsetInterval(rocketConfig.getPersistConsumerOffsetInterval());
			}
			// Unlike the settings above, this flag has no guard, so the registry's value always
			// replaces the default.
			clientConfig.setVipChannelEnabled(rocketConfig.isVipChannelEnabled());
		}

		return clientConfig;
	}
	
	
}
