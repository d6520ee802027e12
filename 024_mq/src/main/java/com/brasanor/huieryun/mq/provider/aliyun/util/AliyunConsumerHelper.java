/*
 * Holds the ID and the message being handled on the current thread, so that code deeper in a
 * consumer call can read them without having them passed along; each thread sees only its own
 * values until they are cleared.
 */
package com.brasanor.huieryun.mq.provider.aliyun.util;

import com.aliyun.openservices.ons.api.Message;

public class AliyunConsumerHelper {

	private static final ThreadLocal<String> LOCAL_MSG_ID = new ThreadLocal<String>() {
		protected String initialValue() {
			return null;
		}
	};

	private static final ThreadLocal<Message> LOCAL_MSG = new ThreadLocal<Message>() {
		protected Message initialValue() {
			return null;
		}
	};

	public static String getMsgId() {
		return LOCAL_MSG_ID.get();
	}

	public static Message getMsgInfo() {
		return LOCAL_MSG.get();
	}

	public static void setMsgId(String msgId) {
		LOCAL_MSG_ID.set(msgId);
	}

	public static void setMsgfo(Message msg) {
		LOCAL_MSG.set(msg);
	}

	/**
	 * Removes both entries instead of setting them to null, so a pooled thread does not carry the
	 * last message into its next task.
	 */
	public static void clearThreadInfo() {
		LOCAL_MSG_ID.remove();
		LOCAL_MSG.remove();
	}

}
