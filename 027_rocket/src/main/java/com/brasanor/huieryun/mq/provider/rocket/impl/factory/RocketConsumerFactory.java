/*
 * Creates RocketMQ push consumers and caches them by consumer group for the life of the process.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.factory;

import com.brasanor.huieryun.mq.provider.rocket.impl.config.RocketClientConfig;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketConsumerFactory {

	private static final Logger logger = LoggerFactory.getLogger(RocketConsumerFactory.class);

    /**
     * Keyed by consumer group; this class only adds entries and never removes them.
     */
    private static final ConcurrentHashMap<String, DefaultMQPushConsumer> consumerMap = new ConcurrentHashMap<>();
	
	/**
	 * 获取RocketMq的消费者，按consumerGroup缓存。
	 */
	public static DefaultMQPushConsumer getRocketConsumer(String consumerGroup, MessageRegistryVo messageRegistryVo) {
		// Only the first call for a group uses messageRegistryVo. Later calls return the cached
		// consumer and ignore the registry passed in, so a changed configuration does not reach a
		// group that already has a consumer.
		if(consumerMap.get(consumerGroup)==null){
    		DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(consumerGroup);
            consumer.resetClientConfig(RocketClientConfig.getClientConfig(messageRegistryVo));
            logger.info("create rocket consumer success,{}", consumer);
            consumerMap.put(consumerGroup, consumer);
            return consumer;
		}
		return consumerMap.get(consumerGroup);
	}
}
