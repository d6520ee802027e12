/*
 * Turns subscription requests into started RocketMQ push consumers, one per subscribe call.
 * createConsumer stores a registry template. Each subscribe call copies that template, names the
 * copy after the topic, queue name and routing key, gets a DefaultMQPushConsumer from
 * RocketConsumerFactory, attaches a listener and starts it. With no queue name the listener is
 * orderly; otherwise it is concurrent. Either listener deserializes the message body, passes it to
 * the processor, and asks for redelivery when the processor's result message is "error".
 * createConsumer must run before subscribe, because subscribe copies the stored template.
 */
package com.brasanor.huieryun.mq.provider.rocket;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.mq.api.AbstractConsumer;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.provider.rocket.impl.factory.RocketConsumerFactory;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.List;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class RocketConsumer extends AbstractConsumer {
	private static Logger logger = LoggerFactory.getLogger(RocketConsumer.class);
	
	private RocketConsumer() {}
	
	private static volatile RocketConsumer single = null;
	
    /**
     * Returns the object held in single, creating it under the class lock when the field is still
     * null.
     */
    public static RocketConsumer getInstance() {  
        if (single == null) {  
            synchronized (RocketConsumer.class) {  
                single = new RocketConsumer();
            }  
        }  
        return single;  
    } 
    
    
	/**
	 * Only stores the registry template; no broker connection is made until subscribe runs.
	 */
	public void createConsumer(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
	}

	
	@Override
	public <T> MessageResponse receiveMessage(String topicName, String tag, IMessageProcessor<T> processor) {
		logger.info("receiveMessage,topicName:{},queueName:{}", topicName, tag);
		return this.subscribe(topicName, tag, processor);
	}

	@Override
	public <T> MessageResponse subscribe(String topicName, String queueName, IMessageProcessor<T> processor) {
		// Passes null as the queue name and this queueName as the routing key, so this path always
		// registers the orderly listener. For example, topic "order" with queueName "paid" gives
		// the copy the name "order_null_paid".
		return subscribe(topicName, null, queueName, processor);
	}

	@Override
	public <T> MessageResponse subscribe(String topicName, String queueName, String routingKey, IMessageProcessor<T> processor) {
		logger.info("subscribe,topicName:{},queueName:{},routingKey:{}",topicName,queueName,routingKey);
		try {
			MessageRegistryVo messageRegistryVoTmp = new MessageRegistryVo();
			// Works on a copy, so setting the per-subscription topic name below leaves the shared
			// template unchanged for later subscribe calls.
			BeanUtils.copyProperties(messageRegistryVo, messageRegistryVoTmp);
			// The combined name, for example "order_q1_paid", is carried into the factory by the
			// copy. The broker subscription itself uses only topicName and routingKey.
			messageRegistryVoTmp.setTopicName(topicName+"_"+queueName+"_"+routingKey);
			final DefaultMQPushConsumer defaultMQPushConsumer = RocketConsumerFactory.getRocketConsumer(messageRegistryVoTmp);
		    defaultMQPushConsumer.subscribe(topicName, routingKey);

			if (queueName == null) {
				defaultMQPushConsumer.registerMessageListener(new MessageListenerOrderly(){

					@Override
					public ConsumeOrderlyStatus consumeMessage(List<MessageExt> msgs, ConsumeOrderlyContext context) {
						// With auto-commit on, returning SUCCESS commits the consumed offset for
						// this queue.
						context.setAutoCommit(true);
						// Reads the first message of the delivered list.
						MessageExt msg = msgs.get(0);
				        Object deSerialize = SerializeCode.deSerialize(msg.getBody());
				        MessageResponse process = processor.process(deSerialize);

				        if ("error".equals(process.getResultMsg())) {
					        logger.info("消息 {} 处理失败", JSON.toJSONString(deSerialize));
					        // This status pauses the queue briefly and then redelivers the same
					        // message, so order is kept while retrying.
					        return ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT;
						}else {
							logger.info("消息 {} 处理成功", JSON.toJSONString(deSerialize));
							return ConsumeOrderlyStatus.SUCCESS;
						}
					}
			    
			     });
			}else {
				// 订阅消息
				defaultMQPushConsumer.registerMessageListener(new MessageListenerConcurrently() {

					@Override
					public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
						MessageExt msg = msgs.get(0);
				        Object deSerialize = SerializeCode.deSerialize(msg.getBody());
				        
				        MessageResponse process = processor.process(deSerialize);

				        if ("error".equals(process.getResultMsg())) {
					        logger.info("消息 {} 处理失败", JSON.toJSONString(deSerialize));
					        // Asks the broker to redeliver this message later instead of holding
					        // up the queue.
					        return ConsumeConcurrentlyStatus.RECONSUME_LATER;
						}else {
							logger.info("消息 {} 处理成功", JSON.toJSONString(deSerialize));
							return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
						}
					}
				});
			}
			
			// The subscription and the listener are both attached to this consumer before it
			// starts.
			defaultMQPushConsumer.start();
			
		    System.out.println("ConsumerStarted.");
		    return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("接收消息出错，topicName:{},queueName:{},routingKey:{}", topicName, queueName, routingKey, e);
			// Any failure while building, subscribing or starting is logged with all three names,
			// then rethrown unchecked with the original message.
			throw new BusinessRuntimeException(e.getMessage());
		}
	}
	
	@Override
	public <T> MessageResponse subscribe(String topicName, String[] tag, IMessageProcessor<T> processor) {
		logger.info("subscribe,topicName:{},routingKeys:{}", topicName, tag);
		// getSubExpression turns the tag array into one expression. That expression goes through
		// the three-argument overload, which ends on the orderly path.
		return subscribe(topicName, getSubExpression(tag), processor);
	}

	@Override
	public MessageResponse unsubscribe(String topic, String queueName) {
		return null;
	}

}
