package com.brasanor.huieryun.mq.provider.kafka.impl;

import com.brasanor.huieryun.mq.api.IMessageProcessor;

import java.util.Iterator;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;

public class KafkaMessageManager {
	
	private IMessageProcessor processor;
	private Consumer kconsumer;
	private Thread thread;
	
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
		while(true) {
			ConsumerRecords<String, String> records = kconsumer.poll(200L);
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				ConsumerRecord record = (ConsumerRecord) iterator.next();
				processor.process(record);
			}
		}
	}
}
