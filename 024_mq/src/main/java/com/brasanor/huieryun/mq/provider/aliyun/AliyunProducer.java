/*
 * Publishes messages to Aliyun ONS through one shared AliyunProducer that holds a single ONS
 * Producer. createProducer stores the MessageRegistryVo and starts the producer from it. Send
 * methods serialize the payload, tag it with the routing key, give it a key built from
 * getMessageId plus an optional delivery delay, then send it either synchronously or
 * asynchronously. When the producer is missing, a reconnect is requested and the send fails; each
 * send failure is recorded with saveMqLog and rethrown as BusinessRuntimeException code 10001.
 */
package com.brasanor.huieryun.mq.provider.aliyun;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.OnExceptionContext;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.SendResult;
import com.brasanor.huieryun.mq.api.AbstractProducer;
import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunProducer extends AbstractProducer {

	private static Logger logger=LoggerFactory.getLogger(AliyunProducer.class);
	
	private AliyunProducer(){};

	private final static AliyunProducer single = new AliyunProducer();
	/**
	 * Set by start; if ONSFactory.createProducer throws, it keeps its previous value, which is
	 * null on a first attempt.
	 */
	private Producer producer;

	public static AliyunProducer getInstance() {
		return single;
	}

	public void createProducer(MessageRegistryVo messageRegistryVo) {
	    this.messageRegistryVo = messageRegistryVo;
		start(messageRegistryVo);
	}

	@Override
	protected void start(final MessageRegistryVo messageRegistryVo) {
		try {
			final Properties properties = super.getProperties(messageRegistryVo);
			// ProducerId and NAMESRV_ADDR come from the registry, added on top of the base
			// properties from getProperties.
			properties.setProperty("ProducerId", messageRegistryVo.getProducerId());
			properties.setProperty("NAMESRV_ADDR", messageRegistryVo.getHost());
			producer = ONSFactory.createProducer(properties);
			producer.start();
		} catch (Exception e) {
			logger.error("创建Aliyun Producer时出错， host:{},username:{}", new Object[] {
					messageRegistryVo.getHost(), messageRegistryVo.getUsername(), e });
			logger.error(e.getMessage(), e);
			// Errors are not rethrown, so createProducer returns normally and recovery is left to
			// asyncWaitAndReconnect.
			asyncWaitAndReconnect(messageRegistryVo);
		}
	}

	@Override
	public MessageResponse sendSingleMessage(String topicName, String queueName,
			Object message, long delayTime) {
		return sendMessage(topicName, queueName, message, delayTime);
	}

	@Override
	public MessageResponse sendMessage(String topicName, String routingKey, Object message, long delayTime) {
		String messageId = "";
		try {
			if (producer != null) {

				Message msg = new Message(topicName, routingKey,
						SerializeCode.serialize(message));
				msg.setKey("ORDERID_" + this.getMessageId()); // 唯一键
				// delayTime is in seconds and becomes an absolute delivery time in milliseconds: a
				// delay of 30 gives now plus 30000 ms. Zero or a negative value means immediate
				// delivery.
				if (delayTime > 0) {// 延时传递
					msg.setStartDeliverTime(System.currentTimeMillis() + delayTime * 1000);
				}
				logger.info("发送MQ消息，topicName：{} routingKey:{}, key:{}", new Object[] { messageRegistryVo.getTopicName(),
						routingKey, msg.getKey() });
				// Blocks until the send returns; the returned message id is what the
				// MessageResponse carries.
				SendResult result = producer.send(msg);
				messageId = result.getMessageId();
				logger.info("发送MQ消息，messageId：{}", messageId);
			} else {
				asyncWaitAndReconnect(messageRegistryVo);
				// Thrown inside the try, so it is also recorded with saveMqLog and wrapped as code
				// 10001.
				throw new IllegalStateException("Aliyun Producer is not available");
			}
			return new MessageResponse(messageId);
		} catch (Exception e) {
			this.saveMqLog(topicName, null, routingKey, message, MQConstants.MQ_SEDN_TYPE_PUB,
					e.getMessage(), message.getClass().getName(), "sendMessage");
			logger.error("发送消息出错，topicName：{} routingKey:{}", new Object[] { messageRegistryVo.getTopicName(), routingKey, e });
			throw new BusinessRuntimeException(10001, e);
		}
	}

	@SuppressWarnings("rawtypes")
    @Override
	public MessageResponse sendAsyncSingleMessage(String topic,String queueName, Object message, long delayTime,SendCallback callback) {
		return sendAsyncMessage(topic, queueName, message,delayTime,callback);
	}
	
	@SuppressWarnings("rawtypes")
    @Override
	public MessageResponse sendAsyncMessage(String routingKey, Object message,
			SendCallback callback) {
		// Both routingKey-only overloads send to the registry's topic; this one uses no delay.
		return sendAsyncMessage(this.messageRegistryVo.getTopicName(), routingKey,message,0,callback);
	}
	
	@SuppressWarnings("rawtypes")
    @Override
	public MessageResponse sendAsyncMessage(String routingKey, Object message,long delayTime,
			SendCallback callback) {
		return sendAsyncMessage(this.messageRegistryVo.getTopicName(), routingKey,message,delayTime,callback);
	}
	
	@SuppressWarnings("rawtypes")
    @Override
	public MessageResponse sendAsyncMessage(String topic, String routingKey, Object message,long delayTime,
			final SendCallback callback) {
		try {
			if (producer != null) {
				// start is called again before every asynchronous send.
				producer.start();
				final Message msg = new Message(topic, routingKey,
						SerializeCode.serialize(message));
				msg.setKey("ORDERID_" + this.getMessageId()); // 唯一键
				if (delayTime > 0) {// 延时传递
					msg.setStartDeliverTime(System.currentTimeMillis() + delayTime * 1000);
				}
				logger.info("开始发送异步消息,topic:{}, tag:{},key:{}",new Object[]{msg.getTopic(),msg.getTag(),msg.getKey()});
				// SUCCESS is returned as soon as the send is handed off; the real outcome reaches
				// the caller only through callback.
				sendAsync(msg, callback);
			} else {
				asyncWaitAndReconnect(messageRegistryVo);
				throw new IllegalStateException("Aliyun Producer is not available");
			}
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			this.saveMqLog(topic, null, routingKey, message, MQConstants.MQ_SEDN_TYPE_PUB, e.getMessage(), message.getClass().getName(), "sendAsyncMessage");
			logger.error("发送消息出错，topicName：{} routingKey:{}",
					new Object[]{messageRegistryVo.getTopicName(), routingKey, e});
			throw new BusinessRuntimeException(10001,e);
		}
	}
	@SuppressWarnings("rawtypes")
    private void sendAsync(final Message msg, final SendCallback callback){
		producer.sendAsync(msg, new com.aliyun.openservices.ons.api.SendCallback() {
			
			@Override
			public void onSuccess(SendResult sendResult) {
				logger.info("发送异步消息成功! Topic is {}, tag:{},msgId is: {}, key:{}", new Object[] {
                        sendResult.getTopic(), msg.getTag(), sendResult.getMessageId(), msg.getKey() });
				callback.onSuccess(sendResult.getMessageId());
			}
			
			@Override
			public void onException(OnExceptionContext context) {
				logger.info("发送异步消息出错! Topic is {}, msgId is: {}, key:{}", new Object[] {context.getTopic(),
                        context.getMessageId(), msg.getKey() });
                callback.onException(context.getException(), context.getMessageId());
			}
		});
	}
}
