/*
 * Sends through a topic exchange, so only queues that subscribers bound with a matching key
 * pattern receive each message.
 */
package com.brasanor.huieryun.mq.provider.rabbit.impl;

import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.rabbitmq.client.Channel;

/**
 * 发布消息（topic交换机），由订阅者按路由键绑定的队列接收
 */
public class MessageManagerWithTopics extends MessageManager {

	public MessageManagerWithTopics(MessageRegistryVo messageRegistryVo, Channel channel) {
		super(messageRegistryVo, channel);
	}

	@Override
	protected String getExchangeType() {
		return MQConstants.MQ_EXCHANGE_TYPE_TOPIC;
	}

	/**
	 * No queue is declared here; delivery depends on queues subscribers have bound.
	 */
	@Override
	protected void declareDestination(MessageInfo messageInfo) {
	}
}
