/*
 * Hands out the RabbitMQ producer and consumer for one registry configuration, building each at
 * most once per RabbitMQ object. init must run first, because both create methods pass the stored
 * messageRegistryVo on to the producer or consumer setup. The lock is on the class object, so
 * creation is serialized across every RabbitMQ instance, not just this one.
 */
package com.brasanor.huieryun.mq.provider.rabbit;

import com.brasanor.huieryun.mq.api.AbstractMQService;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * rabbitmq的创建生产者 和 消费者的入口
 *
 */
public class RabbitMQ extends AbstractMQService {

	private static Logger logger = LoggerFactory.getLogger(RabbitMQ.class);

	protected RabbitProducer rabbitProducer;

	protected RabbitConsumer rabbitConsumer;

	public void init(MessageRegistryVo messageRegistryVo) {
		super.messageRegistryVo = messageRegistryVo;
	}

	@Override
	public IProducer createProducer() {
		synchronized (RabbitMQ.class) {
			// The null check sits inside the lock, so two racing callers cannot both connect;
			// later calls return the cached object unchanged.
			if (rabbitProducer == null) {
				rabbitProducer = RabbitProducer.getInstance();
				rabbitProducer.createProducer(messageRegistryVo);
				logger.info("After create producer,rabbitProducer={}", rabbitProducer);
			}
		}
		return rabbitProducer;
	}

	@Override
	public IConsumer createConsumer() {
		synchronized (RabbitMQ.class) {
			if (rabbitConsumer == null) {
				rabbitConsumer = RabbitConsumer.getInstance();
				rabbitConsumer.createConsumer(this.messageRegistryVo);
			}
		}
		return rabbitConsumer;
	}

	@Override
	public String toString() {
		return "RabbitMQ ["
				+ (rabbitProducer != null ? "rabbitProducer=" + rabbitProducer + ", " : "")
				+ (rabbitConsumer != null ? "rabbitConsumer=" + rabbitConsumer + ", " : "")
				+ (messageRegistryVo != null ? "messageRegistryVo=" + messageRegistryVo : "")
				+ "]";
	}

}
