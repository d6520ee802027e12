/*
 * Wraps one Kafka consumer client shared by the whole process. createConsumer must run first to
 * build it from the registry settings; subscribe then hands it to a KafkaMessageManager, whose
 * background thread polls it and feeds each record to the processor. unsubscribe stops that
 * thread, and the thread unsubscribes the client once its loop ends. The routing-key and queue
 * overloads pass only the topic and processor on to the two-argument subscribe.
 */
package com.brasanor.huieryun.mq.provider.kafka;

import com.brasanor.huieryun.mq.api.AbstractConsumer;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.provider.kafka.impl.KafkaMessageManager;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.Arrays;
import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaConsumer extends AbstractConsumer {
	
	private static Logger logger = LoggerFactory.getLogger(KafkaConsumer.class);
	private static final KafkaConsumer single = new KafkaConsumer();
	/**
	 * Static, so it is shared through the singleton; it stays null until createConsumer succeeds,
	 * and subscribing before then throws inside the try and returns ERROR.
	 */
	private static Consumer<String, String> kconsumer;
	private KafkaMessageManager kafkaMessageManager;
	
	public static KafkaConsumer getInstance(){
		return single;
	}

	@Override
	public <T> MessageResponse receiveMessage(String topic, String queueName, IMessageProcessor<T> processor) {
		return subscribe(topic, queueName, processor);
	}
	
	/**
	 * 订阅主题
	 */
	@Override
	public <T> MessageResponse subscribe(String topic, String routingKey, IMessageProcessor<T> processor) {
		try {
			// Kafka's subscribe replaces any earlier subscription of this client, so the client
			// follows only this topic afterwards.
			kconsumer.subscribe(Arrays.asList(topic));
			logger.info("Subsribe Successfully! topic:{}", topic);
			// Each call starts a new polling thread, and the field keeps only the latest manager,
			// which is the one unsubscribe stops.
			kafkaMessageManager = new KafkaMessageManager(kconsumer, processor);
			kafkaMessageManager.start();
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("Failed to subribe ，topicName：{} error:{}", topic, e.getMessage());
			return MessageResponse.ERROR;
		}
	}

	@Override
	public <T> MessageResponse subscribe(String topic, String[] routingKeys, IMessageProcessor<T> processor) {
		return subscribe(topic, processor);
	}

	@Override
	public <T> MessageResponse subscribe(String topic, String queueName, String routingKey,
			IMessageProcessor<T> processor) {
		return subscribe(topic, processor);
	}

	@Override
	public MessageResponse unsubscribe(String topic, String routingKey) {
		try {
			if (kafkaMessageManager != null) {
				// stop blocks until the polling loop has ended and unsubscribed the client, unless
				// it is called from the polling thread itself.
				kafkaMessageManager.stop();
			}
			logger.info("Unsubscribe Successfully!");
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("Failed to unsubribe error:{}", e.getMessage());
			return MessageResponse.ERROR;
		}
	}
	
	public void createConsumer(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
		Properties properties = initConsumerProperties(messageRegistryVo);
		try {
			// If construction throws, the error is only logged and kconsumer keeps its previous
			// value.
			kconsumer = new org.apache.kafka.clients.consumer.KafkaConsumer<String, String>(properties);
			logger.info("Create kafka consumer Successfully! bootstrapServers:{},groupId:{}", properties.get("bootstrap.servers"), properties.get("group.id"));
		} catch (Exception e) {
			logger.error("Failed to create kafka consumer :" + e.getMessage());
		}
	}
	
	private static Properties initConsumerProperties(MessageRegistryVo messageRegistryVo) {
		Properties properties = new Properties();
		properties.put("bootstrap.servers", messageRegistryVo.getBootstrapServers());
		// Unset values fall back to defaults: group "default_group" and String deserializers for
		// key and value.
		properties.put("group.id", messageRegistryVo.getConsumerGroupId() == null ? "default_group" : messageRegistryVo.getConsumerGroupId());
		properties.put("key.deserializer", messageRegistryVo.getKeyDeserializer() == null ? "org.apache.kafka.common.serialization.StringDeserializer" : messageRegistryVo.getKeyDeserializer());
		properties.put("value.deserializer", messageRegistryVo.getValueDeserializer() == null ? "org.apache.kafka.common.serialization.StringDeserializer" : messageRegistryVo.getValueDeserializer());
		return properties;
	}
}
