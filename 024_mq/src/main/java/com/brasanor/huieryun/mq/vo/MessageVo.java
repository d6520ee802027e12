/*
 * Plain holder for a topic name, a producer id and an array of consumer ids, with getters, setters
 * and a readable string form.
 */
package com.brasanor.huieryun.mq.vo;

import java.util.Arrays;

public class MessageVo {

	private String topicName;

	private String producerId;

	private String[] consumerIds;

	public MessageVo() {
		super();
	}

	public MessageVo(String topicName, String producerId, String[] consumerIds) {
		super();
		this.topicName = topicName;
		this.producerId = producerId;
		this.consumerIds = consumerIds;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getProducerId() {
		return producerId;
	}

	public void setProducerId(String producerId) {
		this.producerId = producerId;
	}

	public String[] getConsumerIds() {
		return consumerIds;
	}

	public void setConsumerIds(String[] consumerIds) {
		this.consumerIds = consumerIds;
	}

	/**
	 * Replaces any existing ids with a one-element array holding this id.
	 */
	public void setConsumerId(String consumerId) {
		this.consumerIds = new String[]{consumerId};
	}

	@Override
	public String toString() {
		// Prints the whole consumer id array under the label consumerId; a null array prints as
		// "null".
		return "MessageVo [topicName=" + topicName + ", producerId=" + producerId + ", consumerId=" + Arrays.toString(consumerIds) + "]";
	}
	
}
