/*
 * Sends objects to Kafka as JSON strings through one producer client shared by the process, built
 * by createProducer from the registry settings with defaults for unset values. Each record carries
 * the object's class name in a header, so KafkaMessageManager can restore the type on the
 * consuming side. Synchronous sends block until the broker acknowledges and turn any failure into
 * a saveMqLog call plus a BusinessRuntimeException; asynchronous sends report the outcome through
 * the caller's SendCallback instead.
 */
package com.brasanor.huieryun.mq.provider.kafka;

import com.brasanor.huieryun.mq.api.AbstractProducer;
import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.JacksonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaProducer extends AbstractProducer {

	private static final KafkaProducer single = new KafkaProducer();
	private static Producer<String, String> kproducer;
	private static Logger logger = LoggerFactory.getLogger(KafkaProducer.class);

	/** 获取单例对象 */
	public static KafkaProducer getInstance() {
		return single;
	}

	/**
	 * 发送指定消息，消息会立即被发送
	 */
	@Override
	public MessageResponse sendSingleMessage(String topic, String queueName, Object message, long delayTime) {
		try {
			// If this fails, sendMessage has already saved a log entry and thrown; that exception
			// is caught below, logged again under the single-send type, and wrapped once more.
			sendMessage(topic, null, message, delayTime);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			saveMqLog(topic, queueName, queueName, message, MQConstants.MQ_SEDN_TYPE_SINGLE, e.getMessage(), message.getClass().getName(),
					"sendSingleMessage");
			throw new BusinessRuntimeException(10001, e);
		}
	}

	/**
	 * 实现消息的发送，调用消息发送接口后，消息可能已完成发送
	 */
	@Override
	public MessageResponse sendMessage(String topic, String routingKey, Object message, long delayTime) {
		try {
			// get() waits for the broker's acknowledgement as set by acks, so send errors surface
			// here as exceptions instead of being dropped.
			kproducer.send(createRecord(topic, message)).get();
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			saveMqLog(topic, null, routingKey, message, MQConstants.MQ_SEDN_TYPE_PUB, e.getMessage(), message.getClass().getName(),
					"sendMessage");
			throw new BusinessRuntimeException(10001, e);
		}
	}

	@Override
	public MessageResponse sendAsyncMessage(String routingKey, Object message, SendCallback callback) {
		// Uses the topic from getTopicName and a delay of 0.
		return sendAsyncMessage(getTopicName(), routingKey, message, 0L, callback);
	}

	@Override
	public MessageResponse sendAsyncMessage(String routingKey, Object message, long delayTime, SendCallback callback) {
		return sendAsyncMessage(getTopicName(), routingKey, message, delayTime, callback);
	}

	@Override
	public MessageResponse sendAsyncMessage(String topic, String routingKey, Object message, long delayTime, SendCallback callback) {
		// Returns SUCCESS as soon as the record is queued; the real outcome reaches the callback
		// later on the producer's I/O thread, with the partition offset as a string on success.
		kproducer.send(createRecord(topic, message), new Callback() {
			public void onCompletion(RecordMetadata metadata, Exception exception) {
				if (exception != null) {
					callback.onException(exception, null);
					return;
				}
				callback.onSuccess(metadata.offset() + "");
			}
		});
		return MessageResponse.SUCCESS;
	}

	/** 消息体为JSON，类名放在消息头中，供消费端还原 */
	private static ProducerRecord<String, String> createRecord(String topic, Object message) {
		// No key is set, so Kafka chooses the partition itself.
		ProducerRecord<String, String> record = new ProducerRecord<String, String>(topic, JacksonUtil.toJson(message));
		// The header name must match the one KafkaMessageManager reads, or the consumer cannot
		// tell the body class.
		record.headers().add("mqMessageBodyClassInfo", message.getClass().getName().getBytes(StandardCharsets.UTF_8));
		return record;
	}

	@Override
	protected Boolean connectMQServer() {
		// Only reports whether the client object exists, not whether a broker can be reached.
		return kproducer != null;
	}

	public void createProducer(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
		try {
			// If construction throws, only an error is logged and kproducer keeps any earlier
			// client.
			kproducer = new org.apache.kafka.clients.producer.KafkaProducer<String, String>(initProducerProperties(messageRegistryVo));
			logger.info("Create kafka producer Successfully! bootstrap.servers:{},topic:{}", messageRegistryVo.getBootstrapServers(),
					messageRegistryVo.getTopicName());
		} catch (Exception e) {
			logger.error("Failed to create kafka producer :" + e.getMessage());
		}
	}

	private static Properties initProducerProperties(MessageRegistryVo messageRegistryVo) {
		Properties properties = new Properties();
		properties.put("bootstrap.servers", messageRegistryVo.getBootstrapServers());
		// Defaults: acks "all" (wait for all in-sync replicas), 0 retries, 16384-byte batches, 1
		// ms linger, a 33554432-byte (32 MiB) buffer, and String serializers.
		properties.put("acks", messageRegistryVo.getAcks() == null ? "all" : messageRegistryVo.getAcks());
		properties.put("retries", messageRegistryVo.getRetries() == null ? Integer.valueOf(0) : messageRegistryVo.getRetries());
		properties.put("batch.size", messageRegistryVo.getBatchSize() == null ? Integer.valueOf(16384) : messageRegistryVo.getBatchSize());
		properties.put("linger.ms", messageRegistryVo.getLinger() == null ? Integer.valueOf(1) : messageRegistryVo.getLinger());
		properties.put("buffer.memory", messageRegistryVo.getBufferMemory() == null ? Integer.valueOf(33554432) : messageRegistryVo.getBufferMemory());
		properties.put("key.serializer", messageRegistryVo.getKeySerializer() == null ? "org.apache.kafka.common.serialization.StringSerializer" : messageRegistryVo.getKeySerializer());
		properties.put("value.serializer", messageRegistryVo.getValueSerializer() == null ? "org.apache.kafka.common.serialization.StringSerializer" : messageRegistryVo.getValueSerializer());
		return properties;
	}
	

}
