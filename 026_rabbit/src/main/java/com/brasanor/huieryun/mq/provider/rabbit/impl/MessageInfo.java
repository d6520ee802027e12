/*
 * Describes one outgoing rabbit message: fixed routing data set once in the constructor, plus a
 * header map and an optional pre-serialized body that can be filled in before sending.
 */
package com.brasanor.huieryun.mq.provider.rabbit.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * 待发送的rabbit消息：交换机、路由键（单发时为队列名）、消息体、延迟秒数和消息头
 */
public class MessageInfo {

	private final String messageId;

	private final String topicName;

	private final String routingKey;

	private final Object message;

	private final long delayTime;

	/**
	 * One live map that getHeaders hands out directly and that MessageManager passes into the AMQP
	 * properties.
	 */
	private final Map<String, Object> headers = new HashMap<>();

	/** 已序列化的消息体，有值时不再序列化message */
	private byte[] messageBody;

	/**
	 * delayTime is in seconds and only a value above 0 delays delivery; a null routingKey is sent
	 * as an empty string.
	 */
	public MessageInfo(String messageId, String topicName, String routingKey, Object message, long delayTime) {
		this.messageId = messageId;
		this.topicName = topicName;
		this.routingKey = routingKey;
		this.message = message;
		this.delayTime = delayTime;
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void putHeader(String key, Object value) {
		headers.put(key, value);
	}

	/**
	 * 加入消息头（保留已有的）
	 */
	public void setHeaders(Map<String, Object> headers) {
		this.headers.putAll(headers);
	}

	public Map<String, Object> getHeaders() {
		return headers;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTopicName() {
		return topicName;
	}

	public String getRoutingKey() {
		return routingKey;
	}

	public Object getMessage() {
		return message;
	}

	public long getDelayTime() {
		return delayTime;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(byte[] messageBody) {
		this.messageBody = messageBody;
	}
}
