/*
 * Owns one rabbit connection built from a factory and address list, hands out channels on it, and
 * creates subscriptions that share the message settings. start must succeed before createChannel
 * is called, and setMessageRegistryVo should come before createSubscription so each subscription
 * gets the settings.
 */
package com.brasanor.huieryun.mq.provider.rabbit.impl;

import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * rabbitmq的连接：创建通道和订阅
 */
public class RabbitMqManager {

	private final ConnectionFactory connectionFactory;

	private final Address[] addresses;

	private MessageRegistryVo messageRegistryVo;

	private Connection connection;

	public RabbitMqManager(ConnectionFactory connectionFactory, Address[] addresses) {
		this.connectionFactory = connectionFactory;
		this.addresses = addresses;
	}

	public void setMessageRegistryVo(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
	}

	public void start() throws IOException, TimeoutException {
		// The client tries the addresses in order and connects to the first that answers.
		connection = connectionFactory.newConnection(addresses);
	}

	public Channel createChannel() {
		try {
			return connection.createChannel();
		} catch (IOException e) {
			// The checked IOException is wrapped so callers need no throws clause.
			throw new BusinessRuntimeException("创建RabbitMQ通道出错", e);
		}
	}

	public <T> Subscription createSubscription(String topicName, String routingKey, IMessageProcessor<T> processor) {
		// The single key goes through the array overload, so both paths build subscriptions the
		// same way.
		return createSubscription(topicName, new String[] {routingKey}, processor);
	}

	public <T> Subscription createSubscription(String topicName, String[] routingKeys, IMessageProcessor<T> processor) {
		Subscription subscription = new Subscription(topicName, routingKeys, processor);
		// Subscription reads the serializer and context flag from these settings for every
		// delivery, so they must be set before messages arrive.
		subscription.setMessageRegistryVo(messageRegistryVo);
		return subscription;
	}
}
