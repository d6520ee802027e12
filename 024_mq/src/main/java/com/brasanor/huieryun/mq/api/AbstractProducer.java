/*
 * Base producer. createProducer stores the configuration and serializer, then start connects; if
 * that fails, a daemon thread retries every ten seconds until connectMQServer reports success. The
 * simple send overloads funnel into the delayed sendMessage, sendSingleMessage and
 * sendAsyncMessage forms that subclasses implement, using delay 0. Broadcast sends reuse the
 * ordinary send paths, and MQMessageVo sends throw unless overridden. saveMqLog stores failed
 * sends through the das kept in MqLogConfig, and helpers supply the topic, a distributed message
 * id and retry beans from the Spring context.
 */
package com.brasanor.huieryun.mq.api;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.mq.das.MqLogDas;
import com.brasanor.huieryun.mq.eo.MqLogEo;
import com.brasanor.huieryun.mq.provider.base.MqLogConfig;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.retry.api.IRetryService;
import com.brasanor.huieryun.retry.vo.RetryerRegistryVo;
import com.brasanor.util.IdGenrator;
import com.brasanor.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractProducer implements IProducer {

	private static final Logger logger = LoggerFactory.getLogger(AbstractProducer.class);

	/**
	 * Ten seconds, in milliseconds, between reconnect attempts.
	 */
	private static final long RECONNECT_INTERVAL = 10000L;

	protected MessageRegistryVo messageRegistryVo;

	protected SerializeCode serializeCode;

	public void createProducer(MessageRegistryVo messageRegistryVo) {
		// Both fields are assigned before start(), so connectMQServer and the reconnect log see
		// the configuration.
		this.messageRegistryVo = messageRegistryVo;
		this.serializeCode = messageRegistryVo.getSerializeCode();
		start();
	}

	/**
	 * 连接消息服务，连不上时在后台线程中定时重连
	 */
	protected void start() {
		// Boolean.TRUE.equals treats a null result as a failed connection.
		if (Boolean.TRUE.equals(connectMQServer())) {
			return;
		}
		Thread reconnect = new Thread(() -> {
			// Each pass sleeps first, so every retry comes ten seconds after the last failure; an
			// interrupt ends the thread with no further attempt.
			do {
				try {
					Thread.sleep(RECONNECT_INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
				logger.info("重连消息服务：{}", messageRegistryVo);
			} while (!Boolean.TRUE.equals(connectMQServer()));
		}, "mq-producer-reconnect");
		// A daemon thread, so a producer that never connects does not keep the JVM alive.
		reconnect.setDaemon(true);
		reconnect.start();
	}

	/**
	 * @return 是否连接成功
	 */
	protected abstract Boolean connectMQServer();

	protected String getTopicName() {
		return messageRegistryVo.getTopicName();
	}

	/**
	 * The distributed id is returned as its decimal string.
	 */
	protected String getMessageId() {
		return String.valueOf(IdGenrator.getDistributedId());
	}

	/**
	 * 重试配置，容器中没有时不重试
	 */
	protected RetryerRegistryVo getRetryerRegistryVo() {
		// Any exception from the lookup, including a missing bean, is swallowed and replaced by a
		// freshly constructed RetryerRegistryVo.
		try {
			return SpringBeanUtil.getBean(RetryerRegistryVo.class);
		} catch (Exception e) {
			return new RetryerRegistryVo();
		}
	}

	protected IRetryService getRetryService() {
		// Unlike getRetryerRegistryVo, a failed lookup propagates to the caller.
		return SpringBeanUtil.getBean(IRetryService.class);
	}

	/**
	 * 记录发送失败的消息（cmpt_mq_log），供之后重发；本身不抛异常
	 */
	protected void saveMqLog(String topic, String queue, String routingKey, Object message, Integer sendType,
			String failReason, String className, String remark) {
		try {
			// MQAutoConfiguration registers the das under "mqLogDas"; without it the failure is
			// only logged.
			MqLogDas mqLogDas = (MqLogDas) MqLogConfig.getInstance().getBean("mqLogDas");
			if (mqLogDas == null) {
				logger.warn("未配置MQ日志，发送失败的消息未记录，topic:{} routingKey:{}", topic, routingKey);
				return;
			}
			MqLogEo mqLogEo = new MqLogEo();
			mqLogEo.setMqTopic(topic);
			mqLogEo.setMqQueue(queue);
			mqLogEo.setMqRoutingKey(routingKey);
			// The message is stored as fastjson text, not with the producer's serializeCode.
			mqLogEo.setMqMessage(JSON.toJSONString(message));
			mqLogEo.setMqSendType(sendType);
			// The not-sent status marks the row for a later resend; MqLogDas.updateByIds sets it
			// to sent.
			mqLogEo.setMqSendStatus(MQConstants.MQ_SEDN_STATUS_NO);
			mqLogEo.setFailReason(failReason);
			mqLogEo.setClassName(className);
			mqLogEo.setRemark(remark);
			mqLogDas.insert(mqLogEo);
		} catch (Exception e) {
			logger.error("记录MQ发送失败日志出错，topic:{} routingKey:{}", topic, routingKey, e);
		}
	}

	@Override
	public MessageResponse sendMessage(String topicName, Object message) {
		// The topic is reused as the routing key, with no delay.
		return sendMessage(topicName, topicName, message, 0L);
	}

	@Override
	public MessageResponse sendMessage(String topicName, String routingKey, Object message) {
		return sendMessage(topicName, routingKey, message, 0L);
	}

	@Override
	public MessageResponse sendSingleMessage(String topicName, String queueName, Object message) {
		return sendSingleMessage(topicName, queueName, message, 0L);
	}

	@Override
	public MessageResponse sendAsyncSingleMessage(String topicName, String queueName, Object message, long delayTime,
			SendCallback callback) {
		// Single async sends go through the routed async path, with the queue name in the
		// routing-key position.
		return sendAsyncMessage(topicName, queueName, message, delayTime, callback);
	}

	@Override
	public MessageResponse sendBroadcastMessage(String topicName, String routingKey, Object message, long delayTime) {
		// A broadcast is sent as an ordinary routed send with the given delay.
		return sendMessage(topicName, routingKey, message, delayTime);
	}

	@Override
	public MessageResponse sendAsyncBroadcastMessage(String topicName, String routingKey, Object message,
			long delayTime, SendCallback callback) {
		return sendAsyncMessage(topicName, routingKey, message, delayTime, callback);
	}

	@Override
	public MessageResponse sendMessage(MQMessageVo messageVo) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + "不支持发送MQMessageVo");
	}

	@Override
	public MessageResponse sendAsyncMessage(MQMessageVo messageVo, SendCallback callback) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + "不支持发送MQMessageVo");
	}

	@Override
	public void shutdown() {
	}
}
