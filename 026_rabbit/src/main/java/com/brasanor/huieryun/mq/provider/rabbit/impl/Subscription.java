/*
 * Declares an exchange and a queue, binds the queue once per routing key and consumes with manual
 * acknowledgement, turning each delivery into an MQMessageVo for the processor. Every started
 * subscription is recorded in a static map by exchange and key, so unsubscribing on one key stops
 * all subscriptions registered under that key. start must run before stop or unsubscribe, since
 * they use the channel, queue and consumer tag it sets.
 */
package com.brasanor.huieryun.mq.provider.rabbit.impl;

import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.util.JacksonUtil;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个订阅：声明交换机和队列（无队列名时为服务端命名的独占队列），按路由键绑定，收到的消息交给处理器。
 * 处理器返回"error"或抛异常时拒收，首次投递的消息重回队列一次。
 */
@SuppressWarnings("rawtypes")
public class Subscription {

	private static final Logger logger = LoggerFactory.getLogger(Subscription.class);

	/** 进行中的订阅，键为"交换机:路由键" */
	private static final Map<String, List<Subscription>> ACTIVE = new ConcurrentHashMap<>();

	private final String topicName;

	private final String[] routingKeys;

	private final IMessageProcessor processor;

	private MessageRegistryVo messageRegistryVo;

	private Channel channel;

	private String queue;

	private String consumerTag;

	public Subscription(String topicName, String routingKey, IMessageProcessor processor) {
		this(topicName, new String[] {routingKey}, processor);
	}

	public Subscription(String topicName, String[] routingKeys, IMessageProcessor processor) {
		this.topicName = topicName;
		this.routingKeys = routingKeys;
		this.processor = processor;
	}

	public void setMessageRegistryVo(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
	}

	public void start(Channel channel, String exchangeType, String queueName) throws IOException {
		this.channel = channel;
		channel.exchangeDeclare(topicName, exchangeType, true);
		// Without a name the server creates an exclusive, auto-deleted queue that goes away with
		// the connection; a given name gives a durable queue that survives restarts.
		queue = queueName == null ? channel.queueDeclare().getQueue()
				: channel.queueDeclare(queueName, true, false, false, null).getQueue();
		for (String routingKey : routingKeys) {
			// A null key binds with "#", which on a topic exchange matches every routing key.
			channel.queueBind(queue, topicName, bindingKey(routingKey));
			// Copy-on-write lists let stop remove entries while another thread iterates the same
			// list.
			ACTIVE.computeIfAbsent(topicName + ":" + routingKey, k -> new CopyOnWriteArrayList<>()).add(this);
		}
		// Auto-ack is off; handle acknowledges or rejects each message itself.
		consumerTag = channel.basicConsume(queue, false, new DefaultConsumer(channel) {
			@Override
			public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
				handle(envelope, properties, body);
			}
		});
	}

	/**
	 * 取消本交换机、路由键上的订阅：解除绑定并停止消费
	 */
	public void unsubscribe(Channel channel) throws IOException {
		try {
			// All subscriptions under this exchange and first key are stopped, each on its own
			// channel; the given channel is aborted even when a stop throws.
			List<Subscription> subscriptions = ACTIVE.remove(topicName + ":" + routingKeys[0]);
			if (subscriptions != null) {
				for (Subscription subscription : subscriptions) {
					subscription.stop();
				}
			}
		} finally {
			channel.abort();
		}
	}

	private void stop() throws IOException {
		for (String routingKey : routingKeys) {
			// This instance is taken out of every list it joined, then its bindings and consumer
			// are removed.
			List<Subscription> subscriptions = ACTIVE.get(topicName + ":" + routingKey);
			if (subscriptions != null) {
				subscriptions.remove(this);
			}
			channel.queueUnbind(queue, topicName, bindingKey(routingKey));
		}
		channel.basicCancel(consumerTag);
	}

	/**
	 * Uses the same rule as start, so unbinding matches the original binding.
	 */
	private String bindingKey(String routingKey) {
		return routingKey == null ? "#" : routingKey;
	}

	@SuppressWarnings("unchecked")
	private void handle(Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
		// Builds the message with the configured serializer, so the body is deserialized later by
		// the receiver of messageVo.
		MQMessageVo messageVo = new MQMessageVo(messageRegistryVo.getSerializeCode());
		messageVo.setTopic(topicName);
		// The tag is the key the message was actually sent with, not the binding pattern, which
		// can be "#".
		messageVo.setTag(envelope.getRoutingKey());
		messageVo.setMessageId(properties.getMessageId());
		messageVo.setMessageBody(body);
		messageVo.setPassSvcContext(messageRegistryVo.isPassSvcContext());
		Map<String, String> headerList = new HashMap<>();
		if (properties.getHeaders() != null) {
			properties.getHeaders().forEach((key, value) -> {
				if ("mqMessageBodyClassInfo".equals(key)) {
					// 生产者以JSON字符串记录类名
					messageVo.setMessageBodyClass(JacksonUtil.readValue(value.toString(), String.class));
				} else {
					// Every other header value is turned into text with String.valueOf.
					headerList.put(key, String.valueOf(value));
				}
			});
		}
		messageVo.setHeaderList(headerList);
		boolean success;
		try {
			MessageResponse response = processor.process(messageVo);
			// Only an ERROR result means failure; a null response or any other text counts as
			// success.
			success = !MQConstants.ERROR.equals(response == null ? null : response.getResultMsg());
		} catch (Exception e) {
			logger.error("处理消息出错，topicName：{} routingKey:{} messageId:{}", topicName, envelope.getRoutingKey(),
					properties.getMessageId(), e);
			success = false;
		}
		if (success) {
			channel.basicAck(envelope.getDeliveryTag(), false);
		} else {
			// Requeue only on the first delivery: a message that fails again after redelivery is
			// rejected without requeue, so it cannot loop forever.
			channel.basicNack(envelope.getDeliveryTag(), false, !envelope.isRedeliver());
		}
	}
}
