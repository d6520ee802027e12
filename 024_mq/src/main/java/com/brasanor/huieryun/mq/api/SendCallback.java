/*
 * Callback that receives the message id after an asynchronous send succeeds or fails.
 */
package com.brasanor.huieryun.mq.api;

/**
 * 异步发送的回调
 */
public interface SendCallback {

	void onSuccess(String messageId);

	void onException(Exception e, String messageId);
}
