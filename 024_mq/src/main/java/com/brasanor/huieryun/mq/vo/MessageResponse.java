/*
 * Carries the outcome of sending or processing one message, with two shared instances for plain
 * success and plain failure. Equality looks only at the result text, so a response holding a
 * message id still equals SUCCESS.
 */
package com.brasanor.huieryun.mq.vo;

import com.brasanor.huieryun.mq.api.MQConstants;

import java.io.Serializable;
import java.util.Objects;

/**
 * 消息发送或处理的结果；按resultMsg比较，发送成功时带消息id
 */
public class MessageResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared and effectively immutable, since resultMsg and messageId have no setters.
	 */
	public static final MessageResponse SUCCESS = new MessageResponse();

	public static final MessageResponse ERROR = new MessageResponse();

	static {
		// Runs after both constants are built, because static initializers run in textual order;
		// without it ERROR would keep the SUCCESS text.
		ERROR.resultMsg = MQConstants.ERROR;
	}

	private String resultMsg = MQConstants.SUCCESS;

	private String messageId;

	public MessageResponse() {
	}

	public MessageResponse(String messageId) {
		this.messageId = messageId;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * The message id is ignored, so new MessageResponse("42").equals(SUCCESS) is true and callers
	 * can compare against the constants.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof MessageResponse && Objects.equals(resultMsg, ((MessageResponse) o).resultMsg);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(resultMsg);
	}

	@Override
	public String toString() {
		return "MessageResponse [resultMsg=" + resultMsg + ", messageId=" + messageId + "]";
	}
}
