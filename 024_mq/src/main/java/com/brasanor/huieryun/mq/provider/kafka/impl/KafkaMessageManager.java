/*
 * Runs one background thread that repeatedly polls a Kafka consumer and hands each record,
 * converted to a JSON message value object, to the processor. start launches the thread. stop
 * clears the volatile running flag and waits for the loop to end, after which the polling thread
 * itself unsubscribes. While the loop runs, the consumer should be used only from that thread,
 * because Kafka consumers are not thread-safe.
 */
package com.brasanor.huieryun.mq.provider.kafka.impl;

import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MQMessageVo;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaMessageManager {
	
	private static final Logger logger = LoggerFactory.getLogger(KafkaMessageManager.class);
	
	private IMessageProcessor processor;
	private Consumer kconsumer;
	private Thread thread;
	private volatile boolean running = true;
	
	public <T> KafkaMessageManager(Consumer kconsumer, IMessageProcessor<T> processor) {
		this.kconsumer = kconsumer;
		this.processor = processor;
	}
	
	public void start() {
		thread = new Thread(new Runnable(){
			public void run() {
				process();
			}
		});
		thread.start();
	}
	
	
	private <T> void process() {
		while(running) {
			// Waits at most 200 ms, so a stop request is noticed within about that time plus the
			// time taken to process the current batch.
			ConsumerRecords<String, String> records = kconsumer.poll(200L);
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				ConsumerRecord record = (ConsumerRecord) iterator.next();
				// A message that fails is logged and skipped; the consumer's position still moves
				// past it, so it is not polled again.
				try {
					processor.process(toMessageVo(record));
				} catch (Exception e) {
					logger.error("处理消息出错，topic:{} offset:{}", record.topic(), record.offset(), e);
				}
			}
		}
		kconsumer.unsubscribe();
	}

	/** 结束拉取线程，由它退订（KafkaConsumer只能在拉取线程中使用） */
	public void stop() throws InterruptedException {
		running = false;
		// A thread that joins itself would wait forever, so a call from inside the processor only
		// sets the flag.
		if (Thread.currentThread() != thread) {
			thread.join();
		}
	}

	/** 消息体为JSON，按消息头中的类名还原 */
	private static MQMessageVo toMessageVo(ConsumerRecord record) {
		MQMessageVo messageVo = new MQMessageVo(SerializeCode.JSON);
		messageVo.setTopic(record.topic());
		// Stored as UTF-8 bytes; a null value becomes the text "null".
		messageVo.setMessageBody(String.valueOf(record.value()).getBytes(StandardCharsets.UTF_8));
		Header header = record.headers().lastHeader("mqMessageBodyClassInfo");
		// Without the header, the body class is left unset.
		if (header != null) {
			messageVo.setMessageBodyClass(new String(header.value(), StandardCharsets.UTF_8));
		}
		return messageVo;
	}
}
