/*
 * Subscribes to the data distribution MQ topic so that change events reach the
 * dataCollectMessageProcessor bean. start checks the configured topic and queue names, creates a
 * consumer from IMQService and subscribes the processor to it; stop only logs.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.searchindexbuilder.api.IDataCollectClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

/**
 * 用MQ方式接收数据分发服务推送的变更事件
 *
 */
public class MqDataCollectClient implements IDataCollectClient {

	private static final Logger logger = LoggerFactory.getLogger(MqDataCollectClient.class);

	@Autowired
	private IMQService mqService;

	/**
	 * Defaults to empty, so start fails unless the property is set; the queue name below works the
	 * same way.
	 */
	@Value("${huieryun.datadistribute.mqtopic:}")
	private String topicName;

	@Value("${huieryun.searchindexbuilder.queuename:}")
	private String queueName;

	/**
	 * When true, the topic name doubles as the routing key; when false, the routing key passed is
	 * null.
	 */
	@Value("${huieryun.searchindexbuilder.usetopicasroutingkey:true}")
	private Boolean useTopicAsRoutingKey = true;

	@Autowired
	@Qualifier("dataCollectMessageProcessor")
	private IMessageProcessor<DataDistributeEvent> processor;

	@Override
	public void start() {
		logger.info("DataCollectClientService begin start");
		// Blank values, including the empty defaults, abort start before any consumer is created.
		if (StringUtils.isBlank(topicName)) {
			throw new IllegalArgumentException("MQ 主题名尚未配置！");
		}
		if (StringUtils.isBlank(queueName)) {
			throw new IllegalArgumentException("MQ 队列名尚未配置！");
		}

		IConsumer mqConsumer = mqService.createConsumer();
		if (useTopicAsRoutingKey) {
			mqConsumer.subscribe(topicName, queueName, topicName, processor);
		} else {
			mqConsumer.subscribe(topicName, queueName, null, processor);
		}
		logger.info("DataCollectClientService started,MQ Consumer subscribed!");

	}

	@Override
	public void stop() {
		logger.info("DataCollectClientService stoped!");
	}
}
