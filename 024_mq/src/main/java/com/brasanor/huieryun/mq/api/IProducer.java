/*
 * Producer contract covering routed, single-queue, broadcast and asynchronous sends, sends of a
 * prebuilt MQMessageVo, and shutdown. Each send returns a MessageResponse, and the async forms
 * also report through a SendCallback.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;

/**
 * 消息生产者。topicName为交换机（主题），routingKey为路由键（标签），queueName为单发的队列名，delayTime为延迟秒数
 */
public interface IProducer {

	/** 发送到topicName，路由键同topicName */
	MessageResponse sendMessage(String topicName, Object message);

	/**
	 * AbstractProducer sends this with a delay of 0.
	 */
	MessageResponse sendMessage(String topicName, String routingKey, Object message);

	MessageResponse sendMessage(String topicName, String routingKey, Object message, long delayTime);

	/**
	 * AbstractProducer delegates this to the delayed form with 0.
	 */
	MessageResponse sendSingleMessage(String topicName, String queueName, Object message);

	MessageResponse sendSingleMessage(String topicName, String queueName, Object message, long delayTime);

	/**
	 * AbstractProducer passes queueName as the routing key of the five-argument sendAsyncMessage.
	 */
	MessageResponse sendAsyncSingleMessage(String topicName, String queueName, Object message, long delayTime, SendCallback callback);

	/** 发送到默认topic */
	MessageResponse sendAsyncMessage(String routingKey, Object message, SendCallback callback);

	/** 发送到默认topic */
	MessageResponse sendAsyncMessage(String routingKey, Object message, long delayTime, SendCallback callback);

	MessageResponse sendAsyncMessage(String topicName, String routingKey, Object message, long delayTime, SendCallback callback);

	/**
	 * AbstractProducer handles this as an ordinary routed send, so delivery to every consumer
	 * depends on how the subscribers are set up.
	 */
	MessageResponse sendBroadcastMessage(String topicName, String routingKey, Object message, long delayTime);

	MessageResponse sendAsyncBroadcastMessage(String topicName, String routingKey, Object message, long delayTime, SendCallback callback);

	MessageResponse sendMessage(MQMessageVo messageVo);

	MessageResponse sendAsyncMessage(MQMessageVo messageVo, SendCallback callback);

	void shutdown();
}
