/*
 * Kafka entry point of the MQ service: init only stores the registry settings, while
 * createProducer and createConsumer fetch the process-wide singletons, configure them with those
 * settings on the first call, and return the same objects on later calls.
 */
package com.brasanor.huieryun.mq.provider.kafka;

import com.brasanor.huieryun.mq.api.AbstractMQService;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

public class KafkaMQ extends AbstractMQService {
	
	protected KafkaConsumer kafkaConsumer;
	protected KafkaProducer kafkaProducer;

	@Override
	public void init(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
	}

	@Override
	public IProducer createProducer() {
		if (kafkaProducer == null) {
			kafkaProducer = KafkaProducer.getInstance();
			kafkaProducer.createProducer(messageRegistryVo);
		}
		return kafkaProducer;
	}

	@Override
	public IConsumer createConsumer() {
		if (kafkaConsumer == null) {
			kafkaConsumer = KafkaConsumer.getInstance();
			kafkaConsumer.createConsumer(messageRegistryVo);
		}
		return kafkaConsumer;
	}

}
