/*
 * Base consumer that narrows the IConsumer overloads. receiveMessage calls forward to subscribe,
 * and the map-based subscribe calls fan out per topic and then per routing key to the
 * four-argument subscribe, which subclasses implement. Results are combined so that any ERROR
 * makes the whole call ERROR, while every entry is still attempted. Broadcast subscription throws
 * UnsupportedOperationException unless a subclass overrides it. getSubExpression builds a tag
 * filter for providers that accept one.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractConsumer implements IConsumer {

	// Declared for subclasses; no code in this class assigns it.
	protected MessageRegistryVo messageRegistryVo;

	// Subclass hook that builds the provider-specific consumer from the registry configuration.
	public abstract void createConsumer(MessageRegistryVo messageRegistryVo);

	/**
	 * 多个路由键（标签）的订阅表达式"a || b"，没有时为"*"
	 */
	protected String getSubExpression(Object[] keys) {
		StringBuilder expression = new StringBuilder();
		if (keys != null) {
			for (Object key : keys) {
				// Null and empty keys are skipped, so {"a", null, "b"} gives "a || b", and an
				// array holding only empty keys falls back to "*".
				if (key != null && !key.toString().isEmpty()) {
					// The separator is added only before the second and later keys.
					expression.append(expression.length() > 0 ? " || " : "").append(key);
				}
			}
		}
		return expression.length() > 0 ? expression.toString() : "*";
	}

	@Override
	public <T> MessageResponse receiveMessage(String topicName, String consumer, String routingKey, IMessageProcessor<T> processor) {
		// The consumer name is passed through as the consumer argument of subscribe.
		return subscribe(topicName, consumer, routingKey, processor);
	}

	@Override
	public MessageResponse receiveMessage(String topicName, String consumer, Map<String, IMessageProcessor> processorMap) {
		return subscribe(topicName, consumer, processorMap);
	}

	@Override
	public <T> MessageResponse subscribe(String topicName, IMessageProcessor<T> processor) {
		// The cast selects subscribe(topic, routingKey, processor) with a null routing key, not
		// the String[] overload.
		return subscribe(topicName, (String) null, processor);
	}

	@Override
	public MessageResponse subscribe(String consumer, Map<String, Map<String, IMessageProcessor>> topicTagProcessors) {
		MessageResponse response = MessageResponse.SUCCESS;
		// topicTagProcessors must not be null; a failed topic does not stop the later topics.
		for (Map.Entry<String, Map<String, IMessageProcessor>> entry : topicTagProcessors.entrySet()) {
			// Comparing on the constant also treats a null result from the delegate as a
			// non-error.
			if (MessageResponse.ERROR.equals(subscribe(entry.getKey(), consumer, entry.getValue()))) {
				response = MessageResponse.ERROR;
			}
		}
		return response;
	}

	@Override
	public MessageResponse subscribe(String topicName, String consumer, Map<String, IMessageProcessor> tagProcessors) {
		MessageResponse response = MessageResponse.SUCCESS;
		for (Map.Entry<String, IMessageProcessor> entry : tagProcessors.entrySet()) {
			if (MessageResponse.ERROR.equals(subscribe(topicName, consumer, entry.getKey(), entry.getValue()))) {
				response = MessageResponse.ERROR;
			}
		}
		return response;
	}

	@Override
	public <T> MessageResponse subscribeBroadcastMessage(String topicName, String routingKey, IMessageProcessor<T> processor) {
		// Both broadcast overloads reject the call and name the concrete subclass in the message.
		throw new UnsupportedOperationException(getClass().getSimpleName() + "不支持广播订阅");
	}

	@Override
	public <T> MessageResponse subscribeBroadcastMessage(String topicName, String[] routingKeys, IMessageProcessor<T> processor) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + "不支持广播订阅");
	}
}
