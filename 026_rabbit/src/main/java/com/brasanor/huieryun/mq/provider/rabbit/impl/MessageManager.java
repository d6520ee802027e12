/*
 * Sends one message to a durable exchange whose type subclasses choose, first declaring where it
 * lands, then serializing the body unless it is already bytes. A delay above zero sends the
 * message to a per-exchange, per-key, per-delay queue whose TTL and dead-letter settings forward
 * it to the real exchange when it expires.
 */
package com.brasanor.huieryun.mq.provider.rabbit.impl;

import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 单发消息（direct交换机）：声明以路由键为名的队列并绑定，消息进入该队列。
 * 延迟消息先进入"delay."队列，过期（TTL）后经死信转到交换机。
 */
public class MessageManager {

	protected final MessageRegistryVo messageRegistryVo;

	protected final Channel channel;

	public MessageManager(MessageRegistryVo messageRegistryVo, Channel channel) {
		this.messageRegistryVo = messageRegistryVo;
		this.channel = channel;
	}

	/**
	 * Hook that subclasses override together with declareDestination.
	 */
	protected String getExchangeType() {
		return MQConstants.MQ_EXCHANGE_TYPE_DIRECT;
	}

	/**
	 * 声明消息的去处
	 */
	protected void declareDestination(MessageInfo messageInfo) throws IOException {
		// A durable, non-exclusive, non-auto-deleted queue named after the routing key, bound with
		// that same key, keeps direct messages even when no consumer is running.
		channel.queueDeclare(messageInfo.getRoutingKey(), true, false, false, null);
		channel.queueBind(messageInfo.getRoutingKey(), messageInfo.getTopicName(), messageInfo.getRoutingKey());
	}

	/**
	 * @return 消息id
	 */
	public String sendMessage(MessageInfo messageInfo) throws IOException {
		String exchange = messageInfo.getTopicName();
		// Publishing needs a non-null key; empty is used when none was given.
		String routingKey = messageInfo.getRoutingKey() == null ? "" : messageInfo.getRoutingKey();
		// Declared on every send so publishing works before any subscriber has created the
		// exchange; the arguments must match any existing declaration.
		channel.exchangeDeclare(exchange, getExchangeType(), true);
		declareDestination(messageInfo);

		byte[] body = messageInfo.getMessageBody();
		if (body == null) {
			body = messageRegistryVo.getSerializeCode().serialize(messageInfo.getMessage());
		}
		// deliveryMode 2 marks the message persistent.
		AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder().messageId(messageInfo.getMessageId())
				.headers(messageInfo.getHeaders()).deliveryMode(2).build();

		if (messageInfo.getDelayTime() > 0) {
			// One queue per distinct delay: exchange "order", key "pay" and delay 30 give
			// DELAY_NAME + "order.pay.30", so equal delays share one queue.
			String delayQueue = MQConstants.DELAY_NAME + exchange + "." + routingKey + "." + messageInfo.getDelayTime();
			Map<String, Object> arguments = new HashMap<>();
			// The TTL is in milliseconds: 30 seconds becomes 30000.
			arguments.put("x-message-ttl", messageInfo.getDelayTime() * 1000L);
			arguments.put("x-dead-letter-exchange", exchange);
			arguments.put("x-dead-letter-routing-key", routingKey);
			channel.queueDeclare(delayQueue, true, false, false, arguments);
			// The empty exchange name routes straight to the queue named by the routing key.
			channel.basicPublish("", delayQueue, properties, body);
		} else {
			channel.basicPublish(exchange, routingKey, properties, body);
		}
		return messageInfo.getMessageId();
	}
}
