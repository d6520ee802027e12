/*
 * Adapts the Aliyun ONS client to the AbstractProducer API as a single shared instance.
 * createProducer stores the registry settings and calls start, and connectMQServer builds and
 * starts the ONS producer from those settings. Each public send overload records a send type in a
 * thread-local, builds an MQMessageVo and passes it to sendMessage or sendAsyncMessage. Those
 * convert it to an ONS Message, optionally copy service-context keys into its user properties, and
 * send it either directly or through sendAsync, which can retry. Results of async sends reach the
 * caller's SendCallback through an adapter.
 */
package com.brasanor.huieryun.mq.provider.aliyun;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.OnExceptionContext;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.exception.ONSClientException;
import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.mq.api.AbstractProducer;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.constant.MQConstants;
import com.brasanor.huieryun.mq.provider.aliyun.assembler.MessageAssembler;
import com.brasanor.huieryun.mq.provider.aliyun.util.AliyunConsumerHelper;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.retry.vo.RetryerRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.Properties;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

public class AliyunProducer extends AbstractProducer {
	private static final Logger logger = LoggerFactory.getLogger(AliyunProducer.class);
	
	/**
	 * Per-thread record of the send type chosen by the last public overload called on that thread,
	 * so concurrent senders do not overwrite each other's value.
	 */
	private static final ThreadLocal<Integer> messageType = new ThreadLocal<>();
	
	private AliyunProducer() {
		
	}
	
	/**
	 * Created eagerly, and the constructor is private, so every caller shares this one producer
	 * and one messageRegistryVo.
	 */
	private static final AliyunProducer single = new AliyunProducer();
	
	/**
	 * Stays null until connectMQServer succeeds; both message-object send methods throw while it
	 * is null.
	 */
	private Producer producer;
	
	public static AliyunProducer getInstance(){
		return single;
	}

	/**
	 * The settings are stored before start because connectMQServer reads both connection
	 * properties and log fields from messageRegistryVo; calling this again replaces the settings
	 * for all users of the singleton.
	 */
	public void createProducer(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
		this.start();
	}
	
	@Override
	protected Boolean connectMQServer() {
		// A client exception is logged and reported as false, while any other error is wrapped in
		// a BusinessRuntimeException with code 10001.
		try{
			Properties properties = AliyunConsumerHelper.getProperties(this.messageRegistryVo);
			this.producer = ONSFactory.createProducer(properties);
			this.producer.start();
			return true;
		}catch(ONSClientException e){
			logger.error("创建Aliyun Producer客户端异常！host:{},username:{}", messageRegistryVo.getAddressesString(),messageRegistryVo.getUsername(),e);
			return false;
		}catch(Exception e){
			logger.error("创建Aliyun Producer时出错， host:{},username:{}",messageRegistryVo.getAddressesString(),messageRegistryVo.getUsername(), e);
			throw new BusinessRuntimeException("10001", e);
		}
	}

	@Override
	public MessageResponse sendSingleMessage(String topicName, String tagName, Object message, long delayTime) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_SINGLE);
		// Single, publish and broadcast sends all take the same synchronous path; only the
		// thread-local send type differs.
		return sendMessage(MQMessageVo.build(topicName, tagName, message, delayTime, this.messageRegistryVo.getSerializeCode()));
	}
	
	@Override
	public MessageResponse sendMessage(String topicName, String tagName, Object message, long delayTime) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_PUB);
		return sendMessage(MQMessageVo.build(topicName, tagName, message, delayTime, this.messageRegistryVo.getSerializeCode()));
	}
	
	@Override
	public MessageResponse sendAsyncSingleMessage(String topicName, String tagName, Object message, long delayTime, SendCallback callback) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_SINGLE);
		return sendAsyncMessage(MQMessageVo.build(topicName, tagName, message, delayTime, this.messageRegistryVo.getSerializeCode()),callback);
	}

	@Override
	public MessageResponse sendAsyncMessage(String tagName, Object message, SendCallback callback) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_PUB);
		// This overload takes no delay and sends to the registry's default topic instead of a
		// caller-given one.
		return sendAsyncMessage(MQMessageVo.build(this.messageRegistryVo.getTopicName(), tagName, message, this.messageRegistryVo.getSerializeCode()),callback);
	}
	
	@Override
	public MessageResponse sendAsyncMessage(String tagName, Object message, long delayTime, SendCallback callback) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_PUB);
		return sendAsyncMessage(MQMessageVo.build(this.messageRegistryVo.getTopicName(), tagName, message, delayTime, this.messageRegistryVo.getSerializeCode()),callback);
	}
	
	@Override
	public MessageResponse sendAsyncMessage(String topicName, String tagName, Object message, long delayTime, SendCallback callback) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_PUB);
		return sendAsyncMessage(MQMessageVo.build(topicName,tagName, message, delayTime, this.messageRegistryVo.getSerializeCode()),callback);
	}
	
	@Override
	public MessageResponse sendBroadcastMessage(String topicName, String tagName, Object message, long delayTime) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_BROADCAST);
		return sendMessage(MQMessageVo.build(topicName, tagName, message, delayTime, this.messageRegistryVo.getSerializeCode()));
	}
	
	@Override
	public MessageResponse sendAsyncBroadcastMessage(String topicName, String tagName, Object message, long delayTime, SendCallback callback) {
		messageType.set(MQConstants.MQ_SEDN_TYPE_BROADCAST);
		return sendAsyncMessage(MQMessageVo.build(topicName, tagName, message, delayTime, this.messageRegistryVo.getSerializeCode()),callback);
	}
	
	@Override
	public MessageResponse sendMessage(MQMessageVo messageVo) {
		if(this.producer == null){
			throw new BusinessRuntimeException("阿里云MQ发送者尚未创建，无法发送消息！");
		}
		try{
			// Any failure, including one already logged inside the send callable, is wrapped as a
			// BusinessRuntimeException with code 10001, so a failed send is logged twice.
			Message msg = MessageAssembler.messageVoToMessage(messageVo);
			SendResult result = this.sendMessage(msg);
			if(logger.isInfoEnabled()){
				logger.info("messageKey:{}  messageId:{}", msg.getKey(), result.getMessageId());
			}
			// The returned id is the one the broker gave in SendResult, not the message key.
			return new MessageResponse(result.getMessageId());
		}catch(ONSClientException e){
			logger.error("发送消息客户端异常，请参考阿里给出指引链接处理！topicName：{} tagName:{}", messageVo.getTopic(), messageVo.getTag(),e);
			throw new BusinessRuntimeException("10001", e);
		}catch(Exception e){
			logger.error("发送消息出错，topicName：{} tagName:{}", messageVo.getTopic(), messageVo.getTag(), e);
			throw new BusinessRuntimeException("10001", e);
		}
	}
	
	@Override
	public MessageResponse sendAsyncMessage(MQMessageVo messageVo, SendCallback callback) {
		if(this.producer == null){
			throw new BusinessRuntimeException("阿里云MQ发送者尚未创建，无法发送消息！");
		}
		try{
			Message msg = MessageAssembler.messageVoToMessage(messageVo);
			if(logger.isInfoEnabled()){
				logger.info("开始发送异步消息,topic:{}, tag:{},key:{}", msg.getTopic(), msg.getTag(), msg.getKey());
			}
			sendAsync(msg,callback);
			// Returns SUCCESS once the message has been handed to the client; the real delivery
			// outcome arrives later through the callback.
			return MessageResponse.SUCCESS;
		}catch(ONSClientException e){
			logger.error("发送消息客户端异常，请参考阿里给出指引链接处理！topicName：{} tagName:{}", messageVo.getTopic(), messageVo.getTag(),e);
			throw new BusinessRuntimeException("10001", e);
		}catch(Exception e){
			logger.error("发送消息出错，topicName：{} tagName:{}", messageVo.getTopic(), messageVo.getTag(), e);
			throw new BusinessRuntimeException("10001", e);
		}
	}
	
	/**
	 * Runs the callable on the calling thread once, with no retry, unlike the async path.
	 */
	private SendResult sendMessage(final Message msg) throws Exception {
		Callable<SendResult> sendMessageCallable = createSendMessageCallable(msg);
		return sendMessageCallable.call();
	}
	
	private Callable<SendResult> createSendMessageCallable(final Message msg) {
		// Context properties are copied when the callable is built, before any send attempt.
		addServiceContext(msg);
		return new Callable<SendResult>() {
			@Override
			public SendResult call() throws Exception {
				try{
					// Restarts the client if it has stopped, so a send can recover without calling
					// createProducer again.
					if(!producer.isStarted()){
						producer.start();
					}
					return producer.send(msg);
				}catch(ONSClientException e){
					logger.error("发送消息客户端异常，请参考阿里给出指引链接处理！topicName：{} tagName:{}", msg.getTopic(), msg.getTag(), e);
					throw e;
				}catch(Exception e){
					logger.error("发送消息出错，topicName：{} tagName:{}", msg.getTopic(), msg.getTag(), e);
					throw e;
				}
			}
		};
	}
	
	private void addServiceContext(final Message msg){
		//msg中添加serviceContext
        if(!messageRegistryVo.isPassSvcContext()){
        	return;
        }
        // Entries with a null key or an empty value (null, empty string, array, collection or map)
        // are skipped; for example key tenant with value 42 becomes user property _context-tenant
        // = "42".
        ServiceContext.getContext().getKeys().forEach((k,v)->{
			if(k!=null && !ObjectUtils.isEmpty(v)){
				msg.putUserProperties("_context-"+k, v.toString());
			}
		});
	}

	/**
	 * Unlike the sync callable, errors here are logged and turned into false rather than thrown,
	 * so sendAsync decides what a failure means.
	 */
	private Callable<Boolean> createAsyncMessageCallable(final Message msg, final SendCallback callback) {
		addServiceContext(msg);
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception{
				try{
					if(!producer.isStarted()){
						producer.start();
					}
					producer.sendAsync(msg, createMessageSendCallback(msg,callback));
					return true;
				}catch(ONSClientException e){
					logger.error("发送消息客户端异常，请参考阿里给出指引链接处理！topicName：{} tagName:{}", msg.getTopic(), msg.getTag(), e);
				}catch(Exception e){
					logger.error("发送消息出错，topicName：{} tagName:{}", msg.getTopic(), msg.getTag(), e);
				}
				return false;
			}
		};
	}
	
	
	private void sendAsync(final Message msg, final SendCallback callback) throws Exception {
		RetryerRegistryVo retryerRegistryVo = getRetryerRegistryVo();
		Callable<Boolean> asyncMessageCallable = createAsyncMessageCallable(msg,callback);
		// With retry enabled, the callable goes to the retry service with the registry's initial
		// sleep, sleep increment and attempt count; without retry it runs once and a false result
		// becomes an exception.
		if (retryerRegistryVo.isRetryEnable()) {
			getRetryService().retryWithResultAndIncreaseStrategy(true, retryerRegistryVo.getInitialSleepTime(),
					retryerRegistryVo.getIncrementSleepTime(), retryerRegistryVo.getAttemptNumber(), asyncMessageCallable);
		} else {
			if (!asyncMessageCallable.call()) {
				throw new BusinessRuntimeException("异步消息发送失败！");
			}
		}
	}
	
	/**
	 * Wraps the caller's callback in the ONS callback type; the caller's callback is called
	 * directly, so it must not be null.
	 */
	private com.aliyun.openservices.ons.api.SendCallback createMessageSendCallback(final Message msg, final SendCallback callback) {
		return new com.aliyun.openservices.ons.api.SendCallback() {
			@Override
			public void onSuccess(final SendResult sendResult) {
				if(logger.isInfoEnabled()){
					logger.info("发送异步消息成功! Topic is {}, tag:{},msgId is: {}, key:{}", sendResult.getTopic(), msg.getTag(), sendResult.getMessageId(),msg.getKey());
				}
				// Only the broker message id is passed on, not the full SendResult.
				callback.onSuccess(sendResult.getMessageId());
			}
			
			@Override
			public void onException(final OnExceptionContext context) {
				if(logger.isInfoEnabled()){
					logger.info("发送消息出错! Topic is {}, msgId is: {}", context.getTopic(), context.getMessageId());
				}
				// Forwards the client's exception together with the message id so the caller can
				// tell which send failed.
				callback.onException(context.getException(), context.getMessageId());
			}
		};
	}

	@Override
	public void shutdown() {
		// Does nothing if the producer was never created; the field is left set after shutdown.
		if(this.producer != null){
			this.producer.shutdown();
		}
	}
}
