/*
 * Sends through a fanout exchange, so every queue bound to it gets a copy and the routing key
 * plays no part.
 */
package com.brasanor.huieryun.mq.provider.rabbit.impl;

import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.rabbitmq.client.Channel;

/**
 * 广播消息（fanout交换机，忽略路由键），每个订阅者都收到
 */
public class MessageManagerWithBroadcast extends MessageManager {

	public MessageManagerWithBroadcast(MessageRegistryVo messageRegistryVo, Channel channel) {
		super(messageRegistryVo, channel);
	}

	@Override
	protected String getExchangeType() {
		return MQConstants.MQ_EXCHANGE_TYPE_FANOUT;
	}

	/**
	 * No queue is declared here; each subscriber binds its own queue to the fanout exchange.
	 */
	@Override
	protected void declareDestination(MessageInfo messageInfo) {
	}
}
