/*
 * build serializes the payload with the chosen SerializeCode and records its runtime class name,
 * which IMessageProcessor later uses to restore the body.
 */
package com.brasanor.huieryun.mq.vo;

import com.brasanor.huieryun.mq.util.SerializeCode;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * 与具体消息服务无关的消息：消息体为按serializeCode序列化后的字节，messageBodyClass为消息体的类名
 */
@Data
public class MQMessageVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topic;

	private String tag;

	private String messageKey;

	private String messageId;

	private byte[] messageBody;

	/** 延迟时间，单位秒 */
	private long delayTime;

	private Map<String, String> headerList;

	private String messageBodyClass;

	private boolean passSvcContext;

	/**
	 * Final and fixed at construction; a null argument falls back to JDK, so every message has a
	 * strategy.
	 */
	private final SerializeCode serializeCode;

	public MQMessageVo(SerializeCode serializeCode) {
		this.serializeCode = serializeCode == null ? SerializeCode.JDK : serializeCode;
	}

	public static MQMessageVo build(String topic, String tag, Object msg, SerializeCode serializeCode) {
		// A delay of 0 means the message is not delayed.
		return build(topic, tag, msg, 0L, serializeCode);
	}

	public static MQMessageVo build(String topic, String tag, Object msg, long delayTime, SerializeCode serializeCode) {
		MQMessageVo messageVo = new MQMessageVo(serializeCode);
		messageVo.setTopic(topic);
		messageVo.setTag(tag);
		messageVo.setDelayTime(delayTime);
		// Reads the strategy back from messageVo so the null-to-JDK fallback applies.
		messageVo.setMessageBody(messageVo.getSerializeCode().serialize(msg));
		// A null msg throws NullPointerException here at the latest.
		messageVo.setMessageBodyClass(msg.getClass().getName());
		return messageVo;
	}
}
