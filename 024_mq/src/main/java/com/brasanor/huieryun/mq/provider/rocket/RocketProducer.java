/*
 * Publishes serialized payloads to RocketMQ through one process-wide instance. createProducer
 * stores the registry settings and starts a DefaultMQProducer built by RocketProducerFactory, and
 * every send uses that producer. Any delay in seconds becomes one of RocketMQ's fixed delay
 * levels. Synchronous sends return the broker's message id; asynchronous sends return
 * MessageResponse.SUCCESS at once and report the outcome through the caller's SendCallback. Send
 * failures are logged and rethrown as BusinessRuntimeException with code 10001.
 */
package com.brasanor.huieryun.mq.provider.rocket;

import com.brasanor.huieryun.mq.api.AbstractProducer;
import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.provider.rocket.impl.factory.RocketProducerFactory;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketProducer extends AbstractProducer {
	private static Logger logger = LoggerFactory.getLogger(RocketProducer.class);

	private RocketProducer() {}

	/**
	 * Volatile so that a thread reading a non-null value in getInstance's unlocked check also sees
	 * the fully constructed instance.
	 */
	private static volatile RocketProducer single = null;

	private DefaultMQProducer defaultMQProducer;

	/**
	 * RocketMQ 默认的延时等级 1 ... 18 对应的秒数：1s 5s 10s 30s 1m 2m 3m 4m 5m 6m 7m 8m 9m 10m 20m 30m 1h 2h
	 */
	private static final long[] DELAY_LEVEL_SECONDS = {1, 5, 10, 30, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 1200,
			1800, 3600, 7200};

	/**
	 * Double-checked locking: the class lock is taken only while no instance exists, and the
	 * second check keeps two racing threads from both constructing one.
	 */
	public static RocketProducer getInstance() {
		if (single == null) {
			synchronized (RocketProducer.class) {
				if (single == null) {
					single = new RocketProducer();
				}
			}

		}

		return single;
	}

	/**
	 * Must run before any send, since sends use defaultMQProducer and the overloads without a
	 * topic read it from the stored messageRegistryVo.
	 */
	public void createProducer(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
		start(messageRegistryVo);
	}
	
	@Override
	protected void start(MessageRegistryVo messageRegistryVo) {
		try {
			defaultMQProducer = RocketProducerFactory.getRocketProducer(messageRegistryVo);
			defaultMQProducer.start();
		} catch (Exception e) {
			logger.error("创建Rocket Producer时出错， host:{}", messageRegistryVo.getHost(), e);
			// The start failure is not rethrown; recovery is handed to asyncWaitAndReconnect with
			// the same settings.
			asyncWaitAndReconnect(messageRegistryVo);
		}
	}

	@Override
	public MessageResponse sendSingleMessage(String topicName, String queueName, Object message, long delayTime) {
		return this.sendMessage(topicName, queueName, message, delayTime);
	}

	@Override
	public MessageResponse sendAsyncSingleMessage(String topic, String queueName, Object message, long delayTime, SendCallback callback) {
		return this.sendAsyncMessage(topic, queueName, message, delayTime, callback);
	}

	@Override
	public MessageResponse sendMessage(String topicName, String routingKey, Object message, long delayTime) {
		try {
			// RocketMQ's Message(topic, tags, body) takes the routing key as the message's tags.
			Message msg = new Message(topicName, routingKey, SerializeCode.serialize(message));
			
			// A zero or negative delay sends for immediate delivery.
			if(delayTime > 0) {
                msg.setDelayTimeLevel(getDelayTimeLevel(delayTime));
            }
            SendResult sendResult = defaultMQProducer.send(msg);
            
            return new MessageResponse(sendResult.getMsgId());
		} catch (Exception e) {
			 // Records the failed publish, with the payload and its class name, before rethrowing.
			 saveMqLog(topicName, null, routingKey, message, MQConstants.MQ_SEDN_TYPE_PUB, e.getMessage(), message.getClass().getName(), "sendMessage");
			logger.error("发送消息出错，topicName：{} routingKey:{}", messageRegistryVo.getTopicName(), routingKey, e);
			throw new BusinessRuntimeException(10001, e);
		}
	}

	@Override
	public MessageResponse sendAsyncMessage(String routingKey, Object msg, SendCallback callback) {
		return this.sendAsyncMessage(messageRegistryVo.getTopicName(),routingKey, msg, 0, callback);
	}

	@Override
	public MessageResponse sendAsyncMessage(String routingKey, Object msg, long delayTime, SendCallback callback) {
		return this.sendAsyncMessage(messageRegistryVo.getTopicName(),routingKey, msg, delayTime, callback);
	}
	
	
	@Override
	public MessageResponse sendAsyncMessage(String topic, String routingKey, Object msg, long delayTime, SendCallback callback) {
		try {
			Message message = new Message(topic, routingKey, SerializeCode.serialize(msg));
			if(delayTime > 0) {
				message.setDelayTimeLevel(getDelayTimeLevel(delayTime));
			}
			this.sendAsync(message, callback);
			
			// The send has only been handed to the client here; success or failure arrives later
			// through the callback.
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} routingKey:{}", messageRegistryVo.getTopicName(), routingKey, e);
	        throw new BusinessRuntimeException(10001, e);
		}
	}
	
	/**
	 * 延时秒数对应的最小延时等级，超过2小时按最大等级
	 */
	private static int getDelayTimeLevel(long delayTime) {
		// Picks the first level whose seconds reach delayTime, rounding up; e.g. 45 passes 1, 5,
		// 10 and 30, then stops at level 5 (60s); exactly 30 gives level 4; anything above 3600,
		// including above 7200, ends at level 18.
		int level = 1;
		while (level < DELAY_LEVEL_SECONDS.length && DELAY_LEVEL_SECONDS[level - 1] < delayTime) {
			level++;
		}
		return level;
	}

	private void sendAsync(Message message, SendCallback callback) throws Exception {
        // The client's callback adapts the result: the message id goes to onSuccess, and the
        // throwable and its message go to onException.
        defaultMQProducer.send(message, new org.apache.rocketmq.client.producer.SendCallback() {
            @Override
            public void onSuccess(SendResult sendResult) {
            	logger.info("发送消息成功! sendStatus is {}, msgId is: {}", sendResult.getSendStatus(), sendResult.getMsgId());
            	callback.onSuccess(sendResult.getMsgId());
            }

            @Override
            public void onException(Throwable throwable) {
            	logger.info("发送消息出错! {}", throwable.getMessage());
            	callback.onException((Exception) throwable, throwable.getMessage());
            }
        });
    }

}
