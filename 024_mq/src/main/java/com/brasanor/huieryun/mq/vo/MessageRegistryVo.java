/*
 * Holds message-service connection and client settings shared by all providers, plus a block of
 * Kafka-only settings; Lombok @Data generates accessors, equals, hashCode and toString for every
 * field.
 */
package com.brasanor.huieryun.mq.vo;

import com.brasanor.huieryun.mq.util.SerializeCode;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * 消息服务的配置，由"huieryun.messageregistryvo"绑定
 */
@Data
public class MessageRegistryVo implements Serializable {

	/**
	 * Kept fixed so serialized configuration stays readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	/** 消息服务类型：rabbit、kafka、rocket、aliyun */
	private String type;

	/** 默认的topic（交换机） */
	private String topicName;

	private String producerId;

	private String consumerId;

	private String username;

	/**
	 * Excluded from the generated toString so logging this object does not print the password.
	 */
	@ToString.Exclude
	private String password;

	/** rabbit的虚拟主机 */
	private String virtualHost = "/";

	/** 服务地址，"host:port,host:port" */
	private String addressesString;

	/** aliyun的接入方式 */
	private String tunnel;

	/** 消费线程数 */
	private int consumeThreadNums = Runtime.getRuntime().availableProcessors();

	/** 消息体序列化方式 */
	private SerializeCode serializeCode = SerializeCode.JDK;

	/** 是否在消息中传递服务上下文 */
	private boolean passSvcContext;

	/**----------Kafka参数-----------------**/
	private String bootstrapServers;

	/**
	 * Kafka-only settings are plain values with no defaults; the Integer ones stay null when not
	 * configured.
	 */
	private String consumerGroupId;

	private String keyDeserializer;

	private String valueDeserializer;

	private String keySerializer;

	private String valueSerializer;

	private String acks;

	private Integer retries;

	private Integer batchSize;

	private Integer linger;

	private Integer bufferMemory;
}
