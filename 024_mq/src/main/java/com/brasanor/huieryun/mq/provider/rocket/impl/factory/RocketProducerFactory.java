/*
 * Keeps one RocketMQ producer per topic name in a shared static map and creates it on first
 * request. A new producer gets a client config built from the registry entry, then
 * producer-specific send settings and its group, and is stored under the topic name.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.factory;

import com.brasanor.huieryun.mq.provider.rocket.impl.config.RocketClientConfig;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketProducerFactory {

	private static Logger logger = LoggerFactory.getLogger(RocketProducerFactory.class);

	public static ConcurrentHashMap<String, DefaultMQProducer> producerMap = new ConcurrentHashMap<>();

	/**
	 * @param topicInfo 
	 */
	public static void initProducer(MessageRegistryVo topicInfo) {
		DefaultMQProducer producer = new DefaultMQProducer(topicInfo.getTopicName());
		producer.setVipChannelEnabled(false);
		restConfig(topicInfo, producer);
		logger.info("create rocket producer success,{}", producer);
		producerMap.put(topicInfo.getTopicName(), producer);
	}
	
	/**
	 * Lookup is by topic name only, so a later entry with the same topic but another group gets
	 * the first producer.
	 */
	public static DefaultMQProducer getRocketProducer(MessageRegistryVo topicInfo) {
		if(producerMap.get(topicInfo.getTopicName()) == null) {
			initProducer(topicInfo);
		}
		return producerMap.get(topicInfo.getTopicName());
	}

	/**
	 * @param topicInfo 
	 * @param producer
	 */
	private static void restConfig(MessageRegistryVo topicInfo, DefaultMQProducer producer) {
		producer.setVipChannelEnabled(false);
		producer.resetClientConfig(RocketClientConfig.getClientConfig(topicInfo));
		// After the shared client settings: 4 queues for auto-created topics, a 10000 ms send
		// timeout, compression of bodies over 4096 bytes, and no retry on another broker when a
		// store is not OK.
		producer.setDefaultTopicQueueNums(4);
		producer.setSendMsgTimeout(10000);
		producer.setCompressMsgBodyOverHowmuch(4096);
		producer.setRetryAnotherBrokerWhenNotStoreOK(false);
		// group name falls back to the topic name when not set
		producer.setProducerGroup(StringUtils.isNotEmpty(topicInfo.getGroupName()) ? topicInfo.getGroupName() : topicInfo.getTopicName());
	}
}
