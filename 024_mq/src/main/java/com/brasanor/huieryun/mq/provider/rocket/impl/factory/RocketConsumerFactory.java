/*
 * Keeps one RocketMQ push consumer per topic name in a shared static map and creates it on first
 * request. A new consumer has its client config replaced by one built from the registry entry,
 * then gets its group, and is stored under the topic name.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.factory;

import com.brasanor.huieryun.mq.provider.rocket.impl.config.RocketClientConfig;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketConsumerFactory {

	private static Logger logger = LoggerFactory.getLogger(RocketConsumerFactory.class);

	public static ConcurrentHashMap<String, DefaultMQPushConsumer> consumerMap = new ConcurrentHashMap<>();

	/**
	 * @param topicInfo 
	 */
	public static void initConsumer(MessageRegistryVo topicInfo) {
		// The topic name is passed as the initial group; restConfig replaces it.
		DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(topicInfo.getTopicName());
		restConfig(topicInfo, consumer);
		logger.info("create rocket consumer success,{}", consumer);
		consumerMap.put(topicInfo.getTopicName(), consumer);
	}
	
	/**
	 * Lookup is by topic name only, so a later entry with the same topic but another group gets
	 * the first consumer.
	 */
	public static DefaultMQPushConsumer getRocketConsumer(MessageRegistryVo topicInfo) {
		if(consumerMap.get(topicInfo.getTopicName()) == null) {
			initConsumer(topicInfo);
		}
		return consumerMap.get(topicInfo.getTopicName());
	}

	private static void restConfig(MessageRegistryVo topicInfo, DefaultMQPushConsumer consumer) {
		// Replaces the consumer's client settings with the shared ones; then, for group
		// "consumer1" and topic "mytest", the group becomes "consumer1", and for an empty group it
		// becomes "mytest".
		consumer.resetClientConfig(RocketClientConfig.getClientConfig(topicInfo));
		// group name falls back to the topic name when not set
		consumer.setConsumerGroup(StringUtils.isNotEmpty(topicInfo.getGroupName()) ? topicInfo.getGroupName() : topicInfo.getTopicName());
	}
}
