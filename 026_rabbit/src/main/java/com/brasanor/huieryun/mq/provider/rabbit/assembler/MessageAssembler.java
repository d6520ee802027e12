/*
 * Turns an outgoing MQMessageVo into a rabbit MessageInfo whose body is already serialized,
 * copying headers and adding a header with the body's class name for non-JDK serializers.
 */
package com.brasanor.huieryun.mq.provider.rabbit.assembler;

import com.brasanor.huieryun.mq.provider.rabbit.impl.MessageInfo;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.util.IdGenrator;
import com.brasanor.util.JacksonUtil;

import org.springframework.util.CollectionUtils;

public class MessageAssembler {

	private MessageAssembler() {
	}

	/**
	 * MQMessageVo转为rabbit消息，消息体已序列化；tag作路由键
	 */
	public static MessageInfo messageVoToMessage(MQMessageVo messageVo) {
		// A missing id is filled from the distributed id generator, so every sent message carries
		// an id.
		String messageId = messageVo.getMessageId() != null ? messageVo.getMessageId() : String.valueOf(IdGenrator.getDistributedId());
		// The object is passed as null because the pre-serialized body set next makes
		// MessageManager skip serialization.
		MessageInfo messageInfo = new MessageInfo(messageId, messageVo.getTopic(), messageVo.getTag(), null, messageVo.getDelayTime());
		messageInfo.setMessageBody(messageVo.getMessageBody());
		if (!CollectionUtils.isEmpty(messageVo.getHeaderList())) {
			messageVo.getHeaderList().forEach(messageInfo::putHeader);
		}
		// JDK serialization carries its own type, so the class header is only needed by other
		// serializers; Subscription reads it back as JSON.
		if (!messageVo.getSerializeCode().isJdkSerializer() && messageVo.getMessageBodyClass() != null) {
			messageInfo.putHeader("mqMessageBodyClassInfo", JacksonUtil.toJson(messageVo.getMessageBodyClass()));
		}
		return messageInfo;
	}
}
