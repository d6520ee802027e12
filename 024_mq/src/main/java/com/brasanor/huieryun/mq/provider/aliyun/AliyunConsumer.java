/*
 * Subscribes to Aliyun ONS topics through one shared AliyunConsumer and routes each delivered
 * message to an IMessageProcessor chosen by the message tag. createConsumer only stores the
 * MessageRegistryVo. Every public subscribe or receiveMessage variant narrows its arguments to a
 * tag-to-processor map plus a consumer id and calls the map-taking toSubscribe. That method
 * builds, subscribes and starts a new ONS Consumer and keeps it in the consumer field. Failures
 * surface as BusinessRuntimeException carrying only the cause's message.
 */
package com.brasanor.huieryun.mq.provider.aliyun;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.brasanor.huieryun.mq.api.AbstractConsumer;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.provider.aliyun.util.AliyunConsumerHelper;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aliyun消费者实现
 * 
 */
public class AliyunConsumer extends AbstractConsumer {

	private static Logger logger = LoggerFactory.getLogger(AliyunConsumer.class);
	private static final String SUBSCRIBE_TYPE = "subscribe";

	private AliyunConsumer() {
	}

	private final static AliyunConsumer single = new AliyunConsumer();
	/**
	 * Replaced by every toSubscribe call, so it holds the most recently created ONS consumer, and
	 * unsubscribe acts only on that one.
	 */
	private Consumer consumer;

	public static AliyunConsumer getInstance() {
		return single;
	}

	/**
	 * Must run before any subscribe call, because toSubscribe reads host, consumer id and thread
	 * count from the stored value.
	 */
	public void createConsumer(MessageRegistryVo messageRegistryVo) {
	    this.messageRegistryVo = messageRegistryVo;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public <T> MessageResponse receiveMessage(String topicName, String routingKey, IMessageProcessor<T> processor) {
	    logger.info("receiveMessage,topicName:{},routingKey:{}", topicName, routingKey);
		return subscribe(topicName, routingKey, processor);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public <T> MessageResponse receiveMessage(String topic, String queueName, String routingKey,IMessageProcessor<T> processor) {
		return subscribe(topic, queueName, routingKey, processor);
	}
	@Override
	public MessageResponse receiveMessage(String topic, String queueName, Map<String, IMessageProcessor> processorMap){
		return subscribe(topic, queueName, processorMap);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public <T> MessageResponse subscribe(String topicName, String queueName, String routingKey,
			IMessageProcessor<T> processor) {
	    logger.info("subscribeMessage,topicName:{},queueName:{},routingKey:{}", new Object[] { topicName, queueName,
				routingKey });

		try {
			// The 6-argument toSubscribe takes queueName as the ConsumerId, so this variant
			// overrides the configured consumer id.
			toSubscribe(messageRegistryVo, topicName, queueName, routingKey, processor, SUBSCRIBE_TYPE);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
		    logger.error("接收消息出错，topicName：{} queueName:{}", new Object[] { topicName, routingKey, e });
			logger.error(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public <T> MessageResponse subscribe(String topicName, String routingKey, IMessageProcessor<T> processor) {
		try {
			// Goes through the 5-argument overload, which fills in the configured consumer id.
			toSubscribe(messageRegistryVo, topicName, routingKey, processor, SUBSCRIBE_TYPE);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
		    logger.error("接收消息出错，topicName：{} queueName:{}", new Object[] { topicName, routingKey, e });
			logger.error(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}
	@SuppressWarnings("rawtypes")
    @Override
    public <T> MessageResponse subscribe(String topicName, String[] routingKeys, IMessageProcessor<T> processor) {
        try {
            Map<String, IMessageProcessor> messageProcessorMap = new HashMap<String, IMessageProcessor>();
            // Every tag maps to the same processor, and repeated tags collapse to one map entry. A
            // null array fails inside the try and is rethrown as BusinessRuntimeException.
            for (String routingKey : routingKeys) {
                messageProcessorMap.put(routingKey, processor);
            }
            toSubscribe(messageRegistryVo, topicName, messageRegistryVo.getConsumerId(), messageProcessorMap, SUBSCRIBE_TYPE);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收消息出错，topicName：{} ", topicName, e);
            logger.error(e.getMessage(), e);
            throw new BusinessRuntimeException(e.getMessage());
        }
    }

	@Override
	public MessageResponse subscribe(String topic, Map<String, IMessageProcessor> messageProcessorMap) {

		// Uses the configured consumer id where the other overload takes a queue name.
		return subscribe(topic, messageRegistryVo.getConsumerId(), messageProcessorMap);
	}

	@Override
	public MessageResponse subscribe(String topicName, String queueName, Map<String, IMessageProcessor> messageProcessorMap) {
		try {
			toSubscribe(messageRegistryVo, topicName, queueName, messageProcessorMap, SUBSCRIBE_TYPE);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("接收消息出错，topicName：{} ", topicName, e);
			logger.error(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}
	/**
	 * @param type
	 *            subscribe, any other value unsubscribes
	 */

	@SuppressWarnings("rawtypes")
	private void toSubscribe(final MessageRegistryVo messageRegistryVo, final String topicName, String consumerId,final Map< String,IMessageProcessor> messageProcessorMap,String type) {
		try {
			// The base properties from getProperties are extended with ConsumerId, NAMESRV_ADDR
			// (the registry host) and ConsumeThreadNums before the consumer is created.
			final Properties properties = super.getProperties(messageRegistryVo);
			properties.setProperty("ConsumerId", consumerId);
			properties.setProperty("NAMESRV_ADDR", messageRegistryVo.getHost());
			properties.setProperty("ConsumeThreadNums", String.valueOf(messageRegistryVo.getConsumeThreadNums()));
			consumer = ONSFactory.createConsumer(properties);
			if (SUBSCRIBE_TYPE.equals(type)) {
				// The expression is derived from the map's keys alone; the processors themselves
				// are looked up per message inside the listener.
				String subExpression=getSubExpression(messageProcessorMap.keySet().toArray());
				consumer.subscribe(topicName, subExpression, new MessageListener() {
					@Override
					public Action consume(Message message, ConsumeContext context) {
						 logger.info("Receive message success! message:{}"+ message.toString());
						 // Message and id are stored through AliyunConsumerHelper before
						 // processing and are cleared in the finally block on every path.
						 AliyunConsumerHelper.setMsgfo(message);
						 AliyunConsumerHelper.setMsgId(message.getMsgID());
						try {
							// The processor is picked by the message tag and given the
							// deserialized body. A tag with no map entry makes get return null,
							// and the resulting exception falls into the catch below, so that
							// message is redelivered later.
							MessageResponse result=messageProcessorMap.get(message.getTag()).process(SerializeCode.deSerialize(message.getBody()));
							if(result!=null){
								// Only a result whose message is exactly "error" asks for
								// redelivery; a null result or any other message commits.
								if("error".equals(result.getResultMsg())){
									return Action.ReconsumeLater;
								}
								return Action.CommitMessage;
							}
							return Action.CommitMessage;
						} catch (Exception e) {
							// Any exception from lookup, deserialization or processing requests
							// redelivery instead of reaching the ONS client.
							return Action.ReconsumeLater;	
						}finally{
							 AliyunConsumerHelper.clearThreadInfo();
						}
						
					}
				});
			} else {
				// For any type other than SUBSCRIBE_TYPE, the newly created consumer drops the
				// topic and is still started below.
				consumer.unsubscribe(topicName);
			}
			consumer.start();
			logger.info("Connected to {}", messageRegistryVo.getHost());
		} catch (Exception e) {
			logger.error("Failed to connect to {}", messageRegistryVo.getHost(), e);
			// Only the message is kept, and the public caller's catch wraps it again with the same
			// text.
			throw new BusinessRuntimeException(e.getMessage());
		}
	}

	@Override
	public MessageResponse unsubscribe(String topicName, String routingKey) {
		try {
			// Before any subscribe call, consumer is null and this returns SUCCESS without doing
			// anything; routingKey is not used.
			if (consumer != null) {
				consumer.unsubscribe(topicName);
			}
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("取消订阅失败，topicName：{}", topicName, e);
			logger.error(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private void toSubscribe(MessageRegistryVo messageRegistryVo, String topicName, String consumerId,
			String routingKey, IMessageProcessor processor, String type) {
		// Wraps the single routing key and processor in a one-entry map for the map-based
		// overload.
		Map<String, IMessageProcessor> messageProcessorMap = new HashMap<String, IMessageProcessor>();
		messageProcessorMap.put(routingKey, processor);
		toSubscribe(messageRegistryVo, topicName, consumerId, messageProcessorMap, type);
	}

	@SuppressWarnings("rawtypes")
	private <T> void toSubscribe(MessageRegistryVo messageRegistryVo, String topicName, String routingKey,
			IMessageProcessor<T> processor, String type) {
		// Fills in the consumer id from the registry settings.
		toSubscribe(messageRegistryVo, topicName, messageRegistryVo.getConsumerId(), routingKey, processor, type);
	}
	
}
