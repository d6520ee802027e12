/*
 * Builds a new, uncached RocketMQ producer from a registry entry on every call. getRocketProducer
 * hands the work to restConfig, which first loads the shared client settings from
 * RocketClientConfig. It then applies the producer limits from a RocketMessageRegistryVo and
 * finally sets the producer group from the entry's producer id.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.factory;

import com.brasanor.huieryun.mq.provider.rocket.impl.config.RocketClientConfig;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.RocketMessageRegistryVo;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketProducerFactory {

	private static final Logger logger = LoggerFactory.getLogger(RocketProducerFactory.class);

	
	/**
	 * 获取RocketMq的生产者，生产者组取自messageRegistryVo的ProducerId。
	 */
	public static DefaultMQProducer getRocketProducer(MessageRegistryVo messageRegistryVo) {
		DefaultMQProducer producer = new DefaultMQProducer();
		producer.setVipChannelEnabled(false);
		restConfig(messageRegistryVo, producer);
		
		if(logger.isDebugEnabled()) {
			logger.debug("create rocket producer success,{}", producer);
		}
		
		return producer;
	}

	private static void restConfig(MessageRegistryVo messageRegistryVo, DefaultMQProducer producer) {
		producer.setVipChannelEnabled(false);
		// Copies the name server address, callback threads and intervals built by
		// RocketClientConfig onto this producer.
		producer.resetClientConfig(RocketClientConfig.getClientConfig(messageRegistryVo));
		
		if(messageRegistryVo instanceof RocketMessageRegistryVo) {
			RocketMessageRegistryVo rocketConfig = (RocketMessageRegistryVo)messageRegistryVo;
			// The queue count and the compression threshold must be positive, while the timeout
			// and the retry counts below also accept 0; values outside these ranges keep the
			// producer's default.
			if(rocketConfig.getTopicQueueNums() > 0) {
				producer.setDefaultTopicQueueNums(rocketConfig.getTopicQueueNums());
			}
 
			if(rocketConfig.getSendMsgTimeout() >= 0) {
				producer.setSendMsgTimeout(rocketConfig.getSendMsgTimeout());
			}
			
			if(rocketConfig.getCompressMsgBodyOverHowmuch() > 0) {
				producer.setCompressMsgBodyOverHowmuch(rocketConfig.getCompressMsgBodyOverHowmuch());
			}

			// Applied with no guard, so the registry's flag always replaces the default.
			producer.setRetryAnotherBrokerWhenNotStoreOK(rocketConfig.isRetryAnotherBrokerWhenNotStoreOK());
			if(rocketConfig.getRetryTimesWhenSendAsyncFailed() >= 0) {
				producer.setRetryTimesWhenSendAsyncFailed(rocketConfig.getRetryTimesWhenSendAsyncFailed());
			}
			
			if(rocketConfig.getRetryTimesWhenSendFailed() >= 0) {
				producer.setRetryTimesWhenSendFailed(rocketConfig.getRetryTimesWhenSendFailed());
			}
		}
		
		// Set last and for every registry type, so a non-Rocket entry also gets its producer group
		// here.
		producer.setProducerGroup(messageRegistryVo.getProducerId());
	}
}
