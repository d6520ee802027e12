/*
 * Delivers data distribution events to one consumer, chosen by the
 * huieryun.datadistribute.consumer property: an MQ topic, the dataCollectMessageProcessor bean, or
 * a log line. sendDataDistributeEvents walks a batch through sendDataDistributeEvent, which
 * resolves the consumer by name on every call. The MQ producer and the processor are fetched
 * lazily from the protected context field and cached. That field must therefore hold a context
 * before the first MQ or local-call send.
 */
package com.brasanor.huieryun.datadistribute;

import com.brasanor.huieryun.datadistribute.constant.DataDistributeConsumerEnum;
import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

/**
 *  数据分发订阅客户端的事件处理器;实现数据订阅时的消息消费,默认调用dataCollectMessageProcessor进行消息消费。
 * 预留了其他扩展方式,支持mq发送方式扩展处理器
 * 
 */
public abstract class DataEventHandler {

    private static final Logger logger = LoggerFactory.getLogger(DataEventHandler.class);
    protected ApplicationContext context;

    @SuppressWarnings("rawtypes")
    private IProducer mqProducer;

    private IMessageProcessor<DataDistributeEvent> process;

    @Value("${huieryun.datadistribute.mqtopic:}")
    private String mqTopic;

    @Value("${huieryun.datadistribute.consumer:localCall}")
    private String consumer;
    
    /**
     * Seconds to spin after each event in LOG mode; 0 turns the wait off.
     */
    @Value("${huieryun.datadistribute.simulation.sleepTime:0}")
    private Long sleepTime;
    
	/**
	 * 发送数据分发事件
	 * @param events
	 * @return
	 */
	protected MessageResponse sendDataDistributeEvents(List<DataDistributeEvent>  events) {
		// Events are sent in list order, and the loop stops at the first ERROR, so later events in
		// the batch are not sent; an empty list returns SUCCESS.
		for (DataDistributeEvent event : events) {
			MessageResponse response = sendDataDistributeEvent(event);
			if (response.equals(MessageResponse.ERROR)) {
				return response;
			}
		}
		return MessageResponse.SUCCESS;
	}
	
	
	protected MessageResponse sendDataDistributeEvent(DataDistributeEvent event) {
		
		long startTime = System.currentTimeMillis();
		
		// An unknown name gives null, which skips the switch entirely and reaches the SUCCESS
		// return below.
		DataDistributeConsumerEnum consumerEnum = DataDistributeConsumerEnum.getByName(consumer);
		// 未知的consumer与default相同：配置错误，不处理
		if (null != consumerEnum) switch (consumerEnum) {
		case MQ:
			if (StringUtils.isBlank(mqTopic)) {
				throw new IllegalArgumentException("MQ主题为空！");
			}
			// MQ and LOCAL_CALL return the consumer's own response directly, so the elapsed-time
			// log below runs only for LOG and for unmatched consumers.
			return getMqProducer().sendMessage(mqTopic, event);

		case LOCAL_CALL:
			IMessageProcessor<DataDistributeEvent> messageProcessor = getProcess();
			if (null == messageProcessor) {
				throw new IllegalArgumentException("消息处理类尚未初始化！");
			}
			return messageProcessor.process(event);
		case LOG:
			logger.info("event={}", event);
			if (sleepTime > 0) {
				simulateWorkElapsedTime();
			}
			break;
		default:
			// do nothing,wrong config
			break;
		}
		
		long useTime = System.currentTimeMillis() - startTime;
		logger.info("sendDataDistributeEvent,useTime={}ms", useTime);
		return MessageResponse.SUCCESS;
	}

	
	/**
	 * 模拟业务执行耗时
	 */
	private void simulateWorkElapsedTime() {
		logger.info("simulation waiting,sleepTime={}", sleepTime);
		long l = System.currentTimeMillis();
		while(true) {
			// Busy-waits without sleeping, holding the thread until sleepTime seconds pass; with
			// sleepTime=2 it loops until more than 2000 ms after l.
			if (System.currentTimeMillis() <= l + sleepTime * 1000) {
			} else {
				break;
			}
		}
	}
	

	@SuppressWarnings("rawtypes")
	private final IProducer getMqProducer() {
		if (null == mqProducer) {
			// Looked up by type on first use and cached, so later sends reuse the same producer.
			mqProducer = context.getBean(IProducer.class);
		}
		return mqProducer;
	}

	private final IMessageProcessor<DataDistributeEvent> getProcess() {
		if (null == process) {
			// Looked up by the fixed bean name on first use and cached in the process field.
			process = context.getBean("dataCollectMessageProcessor", IMessageProcessor.class);
		}
		return process;
	}
	
	/**
	 * The lazy getters above read the protected context field, which this class never assigns
	 * itself.
	 */
	protected abstract void setContext(ApplicationContext context);

}
