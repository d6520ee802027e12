/*
 * Consumer contract for registering message processors on topics by a single routing key, by an
 * array of keys, or by maps of topic to routing key to processor, plus broadcast subscription and
 * unsubscription. Every operation reports its outcome as a MessageResponse, and the consumer
 * argument names the consuming group or queue.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.Map;

/**
 * 消息消费者。consumer为消费者（rabbit为队列名），routingKey为路由键（标签）
 */
@SuppressWarnings("rawtypes")
public interface IConsumer {

	<T> MessageResponse receiveMessage(String topicName, String routingKey, IMessageProcessor<T> processor);

	<T> MessageResponse receiveMessage(String topicName, String consumer, String routingKey, IMessageProcessor<T> processor);

	/**
	 * processorMap is keyed by routing key; AbstractConsumer forwards it unchanged to the
	 * map-based subscribe.
	 */
	MessageResponse receiveMessage(String topicName, String consumer, Map<String, IMessageProcessor> processorMap);

	<T> MessageResponse subscribe(String topicName, IMessageProcessor<T> processor);

	<T> MessageResponse subscribe(String topicName, String routingKey, IMessageProcessor<T> processor);

	<T> MessageResponse subscribe(String topicName, String consumer, String routingKey, IMessageProcessor<T> processor);

	<T> MessageResponse subscribe(String topicName, String[] routingKeys, IMessageProcessor<T> processor);

	/** topic -> (路由键 -> 处理器) */
	MessageResponse subscribe(String consumer, Map<String, Map<String, IMessageProcessor>> topicTagProcessors);

	/** 路由键 -> 处理器 */
	MessageResponse subscribe(String topicName, String consumer, Map<String, IMessageProcessor> tagProcessors);

	<T> MessageResponse subscribeBroadcastMessage(String topicName, String routingKey, IMessageProcessor<T> processor);

	<T> MessageResponse subscribeBroadcastMessage(String topicName, String[] routingKeys, IMessageProcessor<T> processor);

	MessageResponse unsubscribe(String topicName, String routingKey);
}
