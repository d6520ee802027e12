/*
 * Adapts the Aliyun ONS consumer client to the messaging API. One shared instance stores a
 * registry configuration through createConsumer, and every subscribe or receiveMessage overload
 * funnels into toSingleTopicSubscribe or the multi-topic toSubscribe. Those methods look up or
 * lazily build an ONS Consumer per group id in a static map, register a tag expression plus a
 * listener for each topic, and start the consumer once. The listener picks a processor by message
 * tag and turns its result into commit or retry. createConsumer(MessageRegistryVo) must run before
 * any subscription, because all of them read that stored configuration.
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
import com.brasanor.huieryun.mq.provider.aliyun.assembler.MessageAssembler;
import com.brasanor.huieryun.mq.provider.aliyun.util.AliyunConsumerHelper;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunConsumer extends AbstractConsumer {
	private static Logger logger = LoggerFactory.getLogger(AliyunConsumer.class);

	// 私有化构造函数
	private AliyunConsumer() {

	}

	// 类初始化时，自行实例化
	private static final AliyunConsumer single = new AliyunConsumer();

	// 单例模式，静态工厂方法
	public static AliyunConsumer getInstance() {
		return single;
	}

	/**
	 * Static map from group id to its ONS consumer, shared by every subscription in the process;
	 * entries are added by createConsumer and never removed here, so later subscriptions to the
	 * same group add topics to the consumer already built and possibly started.
	 */
	private final static ConcurrentHashMap<String, Consumer> consumerMap = new ConcurrentHashMap<String, Consumer>();
	
	@Override
	public void createConsumer(MessageRegistryVo messageRegistryVo) {
		// Only stores the configuration; no ONS client is built until a subscription names a
		// group.
		this.messageRegistryVo = messageRegistryVo;
	}
	
	@Override
	public <T> MessageResponse receiveMessage(String topicName, String routingKey, IMessageProcessor<T> processor) {
		if (logger.isInfoEnabled()) {
			logger.info("receiveMessage,topicName:{},routingKey:{}", topicName, routingKey);
		}
		return this.subscribe(topicName, routingKey, processor);
	}
	
	@Override
	public <T> MessageResponse receiveMessage(String topic, String consumer, String routingKey, IMessageProcessor<T> processor) {
		return this.subscribe(topic, consumer, routingKey, processor);
	}
	
	@Override
	public MessageResponse receiveMessage(String topic, String consumer, Map<String, IMessageProcessor> processorMap) {
		return this.subscribe(topic, consumer, processorMap);
	}

	@Override
	public <T> MessageResponse subscribe(String topicName, String consumer, String routingKey, IMessageProcessor<T> processor) {
		if (logger.isInfoEnabled()) {
			logger.info("subscribeMessage,topicName:{},consumer:{},routingKey:{}", topicName, consumer, routingKey);
		}
		try {
			// The consumer group is passed in explicitly here, whereas the three-argument
			// overloads take it from the stored configuration's consumer id.
			toSubscribe(messageRegistryVo, topicName, consumer, routingKey, processor, "CLUSTERING");

			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("接收消息出错，topicName：{} consumer:{}", topicName, routingKey, e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}

	@Override
	public <T> MessageResponse subscribe(String topicName, String routingKey, IMessageProcessor<T> processor) {
		return toSubscribe(messageRegistryVo, topicName, routingKey, processor, "CLUSTERING");
	}
	
	@Override
	public <T> MessageResponse subscribe(String topicName, String[] routingKeys, final IMessageProcessor<T> processor) {
		return toSubscribe(messageRegistryVo, topicName, routingKeys, processor, "CLUSTERING");
	}

	@Override
	public MessageResponse subscribe(String consumer, Map<String, Map<String, IMessageProcessor>> messageProcessorMap) {
		if (logger.isInfoEnabled()) {
			logger.info("consumer={}", consumer);
		}
		// Unlike its sibling overloads, this one has no catch of its own and relies on toSubscribe
		// to wrap failures in BusinessRuntimeException.
		toSubscribe(messageRegistryVo, consumer, messageProcessorMap, "CLUSTERING");
		return MessageResponse.SUCCESS;
	}

	@Override
	public MessageResponse subscribe(String topic, String consumer, Map<String, IMessageProcessor> messageProcessorMap) {
		try {
			toSingleTopicSubscribe(messageRegistryVo, topic, consumer, messageProcessorMap, "CLUSTERING");

			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("接收消息出错，topicName：{} ", topic, e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}
	
	private void toSubscribe(MessageRegistryVo messageRegistryVo, String consumer,
			final Map<String, Map<String, IMessageProcessor>> messageProcessorMap, String messageModel) {
		if (logger.isInfoEnabled()) {
			logger.info("consumer={}", consumer);
		}
		try {
			// The message model is fixed when a group's consumer is first built; a later call for
			// the same group with another model reuses the existing consumer unchanged.
			if (!consumerMap.containsKey(consumer)) {
				//配置并创建一个消费者
				createConsumer(messageRegistryVo, consumer, messageModel);
			}

			//得到consumer信息
			Consumer consumerObj = consumerMap.get(consumer);
			for (String topicName : messageProcessorMap.keySet()) {
				// The tag expression is built from this topic's routing keys, and the listener
				// gets the same tag map, so each message reaches the processor registered under
				// its tag.
				String subExpression = getSubExpression(messageProcessorMap.get(topicName).keySet().toArray());
				consumerObj.subscribe(topicName, subExpression, consumerMessageListener(messageProcessorMap.get(topicName)));
			}
			// Subscriptions are registered first, and this check lets a consumer that an earlier
			// call already started keep running while further topics are added.
			if (!consumerObj.isStarted()) {
				consumerObj.start();
			}
			if (logger.isInfoEnabled()) {
				logger.info("Connected to {}", messageRegistryVo.getAddressesString());
			}
		} catch (Exception e) {
			logger.error("Failed to connect to {}", messageRegistryVo.getAddressesString(), e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}

	private void createConsumer(MessageRegistryVo messageRegistryVo, String consumer, String messageModel) {
		if (logger.isInfoEnabled()) {
			logger.info("consumer={}", consumer);
		}
		Properties properties = AliyunConsumerHelper.getProperties(messageRegistryVo);

		// The group id is written under both property names with the same value.
		properties.setProperty("GROUP_ID", consumer);
        properties.setProperty("ConsumerId", consumer);
        properties.put("MessageModel", messageModel);
        // The thread count comes from the registry configuration and is stored as a string
        // property.
        properties.setProperty("ConsumeThreadNums", String.valueOf(messageRegistryVo.getConsumeThreadNums()));

		com.aliyun.openservices.ons.api.Consumer consumerObj = ONSFactory.createConsumer(properties);
		consumerMap.put(consumer, consumerObj);
	}
	
	private MessageListener consumerMessageListener(final Map<String, IMessageProcessor> messageProcessorMap) {
        return new MessageListener() {
            public Action consume(Message message, ConsumeContext context) {
	            if (logger.isInfoEnabled()) {
	            	logger.info("接收到消息,topic={},tags={},msgId:{},msgKeys={}", 
	            			message.getTopic(), message.getTag(), message.getMsgID(), message.getKey());
	            }
				MessageResponse response;
				IMessageProcessor messageProcessor;
	            try {
					// A null or empty tag map commits the message, so it is acknowledged and not
					// redelivered.
					if(null == messageProcessorMap || messageProcessorMap.isEmpty()){
						logger.warn("无消息订阅者，tag={}", message.getTag());
		            	return Action.CommitMessage;
					}
					
					// Example: routing keys A and B bound to processor p give the map {A=p, B=p};
					// a message tagged B goes to p, while one tagged C finds nothing and is
					// committed.
					messageProcessor = messageProcessorMap.get(message.getTag());
					if(messageProcessor == null){
						logger.warn("无消息订阅者，tag={}", message.getTag());
		            	return Action.CommitMessage;
					}
					
	            } catch (Throwable e) {
	                //消费失败
	                if (logger.isDebugEnabled()) {
	                    // With debug enabled the full stack trace is logged; otherwise only the
	                    // exception message is.
	                    logger.error("其他未知异常，消息重新回到队列,异常消息：", e);
	                } else {
	                    logger.error("其他未知异常，消息重新回到队列,异常消息：{}", e.getMessage());
	                }
	                // A throwable during processor lookup asks ONS to redeliver the message later.
	                return Action.ReconsumeLater;
	            }
	            // Conversion and processing sit after the try block; the body is decoded using the
	            // configured serialize code.
	            MQMessageVo messageVo = MessageAssembler.messageToVo(message, messageRegistryVo.getSerializeCode());
				messageVo.setPassSvcContext(messageRegistryVo.isPassSvcContext());
				response = messageProcessor.process(messageVo);
				// Only a result message equal to "error" triggers redelivery; any other value,
				// including null, commits the message.
				if("error".equals(response.getResultMsg())){
					return Action.ReconsumeLater;
				} else {
					return Action.CommitMessage;
				}
            }
        };
    }
	
	private void toSingleTopicSubscribe(MessageRegistryVo messageRegistryVo, String topicName, String consumer,
			final Map<String, IMessageProcessor> messageProcessorMap, String messageModel) {
		try {
			if (!consumerMap.containsKey(consumer)) {
				//配置并创建一个消费者
				createConsumer(messageRegistryVo, consumer, messageModel);
			}

			//得到consumer信息
			Consumer consumerObj = consumerMap.get(consumer);
			// One tag expression covers every key of the map for this single topic.
			String subExpression = getSubExpression(messageProcessorMap.keySet().toArray());
			consumerObj.subscribe(topicName, subExpression,
					consumerMessageListener(messageProcessorMap));
			if (!consumerObj.isStarted()) {
				consumerObj.start();
			}
			if (logger.isInfoEnabled()) {
				logger.info("Connected to {}", messageRegistryVo.getAddressesString());
			}
		} catch (Exception e) {
			logger.error("Failed to connect to {}", messageRegistryVo.getAddressesString(), e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}

	@Override
	public MessageResponse unsubscribe(String topicName, String routingKey) {
		try {
			//取消订阅
			Consumer consumerObj = consumerMap.get(messageRegistryVo.getConsumerId());
			consumerObj.unsubscribe(topicName);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("取消订阅失败，topicName：{}", topicName, e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}
	
	private void toSubscribe(MessageRegistryVo messageRegistryVo, String topicName, String consumer, String routingKey, 
			IMessageProcessor processor, String messageModel){
		// Wraps the single key and processor in a one-entry tag map so it follows the single-topic
		// path.
		Map<String, IMessageProcessor> messageProcessorMap = new HashMap<String, IMessageProcessor>();
		messageProcessorMap.put(routingKey, processor);
		
		toSingleTopicSubscribe(messageRegistryVo, topicName, consumer, messageProcessorMap, messageModel);
	}
	
	/** 每个tag一个处理者，与按tag取处理者的监听器一致 */
	private MessageResponse toSubscribe(MessageRegistryVo messageRegistryVo, String topicName, String[] routingKeys,
			IMessageProcessor processor, String messageModel) {
		Map<String, IMessageProcessor> messageProcessorMap = new HashMap<String, IMessageProcessor>();
		for (String routingKey : routingKeys) {
			// Duplicate routing keys collapse into one entry, and all entries share the same
			// processor.
			messageProcessorMap.put(routingKey, processor);
		}
		// The group comes from the stored configuration's consumer id.
		toSingleTopicSubscribe(messageRegistryVo, topicName, messageRegistryVo.getConsumerId(), messageProcessorMap, messageModel);
		return MessageResponse.SUCCESS;
	}

	@SuppressWarnings("unchecked")
	private <T> MessageResponse toSubscribe(MessageRegistryVo messageRegistryVo, String topicName, String routingKey,
			IMessageProcessor<T> processor, String messageModel) {
		try {
			// Delegates with the configured consumer id as the group.
			toSubscribe(messageRegistryVo, topicName, messageRegistryVo.getConsumerId(), routingKey, processor, messageModel);

			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("接收消息出错，topicName：{} consumer:{}", topicName, routingKey, e);
			throw new BusinessRuntimeException(e.getMessage());
		}
	}

	@Override
	public <T> MessageResponse subscribeBroadcastMessage(String topicName, String routingKey, IMessageProcessor<T> processor) {
		// BROADCASTING only takes effect if this group's consumer has not been built yet, since
		// createConsumer runs once per group.
		return toSubscribe(messageRegistryVo, topicName, routingKey, processor, "BROADCASTING");
	}
	
	@Override
	public <T> MessageResponse subscribeBroadcastMessage(String topicName, String[] routingKeys,
			IMessageProcessor<T> processor) {
		return toSubscribe(messageRegistryVo, topicName, routingKeys, processor, "BROADCASTING");
	}
}
