/*
 * Subscribes processors to RocketMQ topics through push consumers, with one consumer group for
 * each consumer id, topic and tag expression. Every receive, subscribe and broadcast entry point
 * funnels into toSubscribeMessage. That method builds the group name, takes a
 * DefaultMQPushConsumer from RocketConsumerFactory, sets the message model, registers a listener
 * and starts the consumer once. The receiveMessage calls pass no message model and get an ordered
 * listener in clustering mode, while subscribe and subscribeBroadcastMessage get a concurrent
 * listener. createConsumer must run first, because nearly every path reads the stored
 * messageRegistryVo for the consumer id, serialize code and context flag.
 */
package com.brasanor.huieryun.mq.provider.rocket;

import com.brasanor.huieryun.mq.api.AbstractConsumer;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.provider.rocket.assembler.MessageAssembler;
import com.brasanor.huieryun.mq.provider.rocket.impl.factory.RocketConsumerFactory;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly;
import org.apache.rocketmq.common.ServiceState;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketConsumer extends AbstractConsumer{

    private static Logger logger = LoggerFactory.getLogger(RocketConsumer.class);
    private RocketConsumer(){}

    /**
     * Shared instance returned by getInstance; each createConsumer call replaces its
     * messageRegistryVo.
     */
    private static volatile RocketConsumer single = null;

    /**
     * Group name pattern consumer_topic_tagpart, used by both subscribe and unsubscribe, so both
     * must derive the tag part the same way.
     */
    private final static String CONSUMER_GROUP_FORMATER = "%s_%s_%s";

    /**
     * Lazily creates the shared instance on the first call and returns it afterwards.
     */
    public static RocketConsumer getInstance() {
        if (single == null) {
            synchronized (RocketConsumer.class) {
                single = new RocketConsumer();
            }
        }
        return single;
    }

    @Override
    public void createConsumer(MessageRegistryVo topicInfo) {
        // Only stores the registry; no broker connection is made until a subscription reads this
        // registry for the consumer id, serialize code and context flag.
        this.messageRegistryVo = topicInfo;
    }

    /**
     * 订阅主题，顺序消费，集群消费模式
     *
     * @param topicName  主题名称
     * @param routingKey tag动态传值或指定tag
     * @param processor   处理器
     */
    @Override
    public <T> MessageResponse receiveMessage(String topicName, String routingKey,IMessageProcessor<T> processor) {
        logger.info("receiveMessage,topicName:{},routingKey:{}",topicName,routingKey);
        return receiveMessage(topicName,messageRegistryVo.getConsumerId(),routingKey,processor);
    }

    /**
     * 订阅主题，顺序消费，集群消费模式
     *
     * @param topic      主题名称
     * @param consumer   消费者
     * @param routingKey routingKey
     * @param processor   处理器
     */
    @Override
    public <T> MessageResponse receiveMessage(String topic, String consumer, String routingKey, IMessageProcessor<T> processor) {
        // A null message model makes toSubscribeMessage register the ordered listener in
        // clustering mode.
        return toSubscribeMessage(topic,consumer,routingKey,processor,null);
    }


    @Override
    public MessageResponse receiveMessage(String topicName, String consumer, Map<String, IMessageProcessor> processorMap) {
        try {
            // Each map key is used as the tag expression for its processor, so each entry gets its
            // own consumer group. A failure stops the loop, leaves earlier entries subscribed, and
            // is rethrown wrapped.
            for (Map.Entry<String, IMessageProcessor> entry : processorMap.entrySet()) {
                receiveMessage(topicName,consumer,entry.getKey(),entry.getValue());
            }
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收消息出错，topicName:{},consumer:{}", topicName, consumer, e);
            throw new BusinessRuntimeException("接收消息出错，topicName:" + topicName + ",consumer:" + consumer, e);
        }
    }

    /**
     * 订阅主题，集群消费模式
     * 消费者使用messageRegistryVo.getConsumerId()
     *
     * @param topicName  主题名称
     * @param routingKey 订阅routingKey 规则
     * @param processor   处理实现方法
     */
    @Override
    public <T> MessageResponse subscribe(String topicName, String routingKey, final IMessageProcessor<T> processor) {
        return subscribe(topicName,messageRegistryVo.getConsumerId(),routingKey,processor);
    }

    /**
     * 订阅主题，集群消费模式
     *
     * @param topicName  主题名称
     * @param consumer 消费者
     * @param routingKey 订阅routingKey 规则
     * @param processor   处理实现方法
     */
    @Override
    public <T> MessageResponse subscribe(String topicName, String consumer, String routingKey, final IMessageProcessor<T> processor) {
        logger.info("subscribe,topicName:{},consumer:{},routingKey:{}",topicName,consumer,routingKey);
        // An explicit CLUSTERING model selects the concurrent listener, unlike receiveMessage,
        // which passes null and gets ordered consumption.
        return toSubscribeMessage(topicName,consumer,routingKey,processor,MessageModel.CLUSTERING);
    }

    /**
     * 订阅Topic，messageModel为空时集群模式下顺序消费，否则并发消费
     */
    private  <T> MessageResponse toSubscribeMessage(String topicName, String consumer, String routingKey, final IMessageProcessor<T> processor,MessageModel messageModel) {
        // A null consumer falls back to the registry id; a blank but non-null consumer is used as
        // is.
        consumer =consumer!=null?consumer:messageRegistryVo.getConsumerId();
        String consumerGroup=null;
        // Example: consumer GID_7, topic orders and tag "a || b" give group GID_7_orders_a||b,
        // while a blank tag gives GID_7_orders_ALL. A tag of "*" is not blank but strips to empty,
        // giving GID_7_orders_.
        if (StringUtils.isNotBlank(routingKey)){
            consumerGroup=String.format(CONSUMER_GROUP_FORMATER,consumer,topicName,groupPart(routingKey));
        }else{
            consumerGroup=String.format(CONSUMER_GROUP_FORMATER,consumer,topicName,"ALL");
        }
        try {
            DefaultMQPushConsumer defaultMQPushConsumer= RocketConsumerFactory.getRocketConsumer(consumerGroup,messageRegistryVo);
            // The listener must be registered before start, because the RocketMQ client refuses to
            // start a push consumer that has none.
            defaultMQPushConsumer.subscribe(topicName, routingKey);
            // A null model still means clustering; the null only decides which listener kind is
            // registered below.
            if (messageModel != null) {
                defaultMQPushConsumer.setMessageModel(messageModel);
            } else {
                defaultMQPushConsumer.setMessageModel(MessageModel.CLUSTERING);
            }
            if (messageModel == null){
                defaultMQPushConsumer.registerMessageListener(createOrderlyMessageListener(processor));
            }else{
                defaultMQPushConsumer.registerMessageListener(createMessageConcurrentlyListener(processor));
            }
            // Only a consumer still in CREATE_JUST is started, so a group obtained again for
            // another subscription is not started twice; the subscribe and listener calls above
            // are still applied to it.
            ServiceState serviceState=defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getServiceState();
            if (serviceState.equals(ServiceState.CREATE_JUST)) {
                defaultMQPushConsumer.start();
            }
            logger.info("ConsumerStarted.");
            return  MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收消息出错，topicName:{},consumer:{},routingKey:{}", topicName,consumer,routingKey, e);
            throw new BusinessRuntimeException("接收消息出错，topicName:"+topicName+",consumer:"+consumer+",routingKey:"+routingKey, e);
        }
    }


    /**
     * 组名只能含字母、数字和"%|_-"：去掉tag表达式里的其他字符（如"a || b"的空格、"*"）
     */
    private static String groupPart(String routingKey) {
        // Example: "tagA || tagB" becomes "tagA||tagB". unsubscribe uses the same function, so
        // both resolve to the same group.
        return routingKey.replaceAll("[^%|a-zA-Z0-9_-]", "");
    }

    private <T> MessageListenerConcurrently createMessageConcurrentlyListener(final IMessageProcessor<T> processor){
        return new MessageListenerConcurrently() {
            @Override
            public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,ConsumeConcurrentlyContext context) {
                // Only the first message of the delivered batch is handed to the processor.
                MessageExt msg = msgs.get(0);
                if (logger.isInfoEnabled()) {
                    logger.info("接收到消息,topic={},tags={},msgId:{},msgKeys={}", msg.getTopic(), msg.getTags(), msg.getMsgId(), msg.getKeys());
                }
                // With no processor, the message is acknowledged and dropped, so it is not
                // redelivered.
                if (processor ==null){
                    logger.warn("无消息订阅者,topic={},tags={},msgId:{},msgKeys={},直接丢弃！" ,msg.getTopic(), msg.getTags(), msg.getMsgId(), msg.getKeys());
                    return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                }
                // The body is decoded with the registry's serialize code, and the context-passing
                // flag is copied onto the value object for the processor.
                MQMessageVo messageVo = MessageAssembler.messageExtToVo(msg,messageRegistryVo.getSerializeCode());
                messageVo.setPassSvcContext(messageRegistryVo.isPassSvcContext());
                MessageResponse response=processor.process(messageVo);
                // Any non-null response whose result message is not "error" counts as consumed. A
                // null response or "error" asks the broker to redeliver later.
                if(response!=null && !"error".equals(response.getResultMsg())){
                    return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                }
                return ConsumeConcurrentlyStatus.RECONSUME_LATER;
            }
        };
    }

    private <T> MessageListenerOrderly createOrderlyMessageListener(final IMessageProcessor<T> processor){
        return new MessageListenerOrderly() {
            @Override
            public ConsumeOrderlyStatus consumeMessage(List<MessageExt> msgs, ConsumeOrderlyContext context) {

                // Auto-commit lets the queue offset advance as soon as SUCCESS is returned.
                context.setAutoCommit(true);
                MessageExt msg = msgs.get(0);
                if (logger.isInfoEnabled()) {
                    logger.info("接收到消息,topic={},tags={},msgId:{},msgKeys={}", msg.getTopic(), msg.getTags(), msg.getMsgId(), msg.getKeys());
                }
                if (processor ==null){
                    logger.warn("无消息订阅者,topic={},tags={},msgId:{},msgKeys={},直接丢弃！" ,msg.getTopic(), msg.getTags(), msg.getMsgId(), msg.getKeys());
                    return  ConsumeOrderlyStatus.SUCCESS;
                }

                MQMessageVo messageVo = MessageAssembler.messageExtToVo(msg,messageRegistryVo.getSerializeCode());
                messageVo.setPassSvcContext(messageRegistryVo.isPassSvcContext());
                try {
                    // This is stricter than the concurrent listener: only a response equal to
                    // MessageResponse.SUCCESS commits. Anything else, null included, pauses this
                    // queue and retries the same message, which keeps the order.
                    MessageResponse response = processor.process(messageVo);
                    //当前消息任务还未结束 ,进行重新消费
                    if(!MessageResponse.SUCCESS.equals(response)){
                        return ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT;
                    }
                    return ConsumeOrderlyStatus.SUCCESS;
                } catch (Throwable e) {
                    if (logger.isDebugEnabled()) {
                        logger.error("其他未知异常，消息重新回到队列,异常消息：", e);
                    } else {
                        logger.error("其他未知异常，消息重新回到队列,异常消息：{}", e.getMessage());
                    }
                }
                return ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT;
            }
        };
    }

    /**
     * 批量订阅多个tag
     *
     * @param topicName
     * @param routingKeys
     * @param processor
     */
    @Override
    public <T> MessageResponse subscribe(String topicName, String[] routingKeys, IMessageProcessor<T> processor) {
        if (logger.isInfoEnabled()) {
            logger.info("subscribe,topicName:{},routingKeys:{}", topicName, routingKeys);
        }
        // getSubExpression merges the tags into one expression, which is subscribed through the
        // clustering, concurrent path; the group name is therefore built from the merged
        // expression.
        return subscribe(topicName, getSubExpression(routingKeys), processor);
    }

    /**
     * 广播消息监听
     * 消费者组按 consumerId_topicName_routingKey 分组
     *
     * @param topicName
     * @param tagExpression
     * @param processor
     */
    @Override
    public <T> MessageResponse subscribeBroadcastMessage(String topicName, String tagExpression, IMessageProcessor<T> processor) {
        // Broadcasting mode with the concurrent listener; the group prefix is the registry
        // consumer id.
        return toSubscribeMessage(topicName, messageRegistryVo.getConsumerId(), tagExpression, processor, MessageModel.BROADCASTING);
    }

    /**
     * 批量订阅tag（广播模式）
     *
     * @param topicName
     * @param routingKey
     * @param processor
     */
    @Override
    public <T> MessageResponse subscribeBroadcastMessage(String topicName, String[] routingKey, IMessageProcessor<T> processor) {
        return toSubscribeMessage(topicName, messageRegistryVo.getConsumerId(), getSubExpression(routingKey), processor, MessageModel.BROADCASTING);
    }

    /**
     * 取消订阅
     *
     * @param topicName  主题名称
     * @param routingKey routingKey 规则
     */
    @Override
    public MessageResponse unsubscribe(String topicName, String routingKey) {
        try {
            String consumer =messageRegistryVo.getConsumerId() !=null?messageRegistryVo.getConsumerId():"";
            // Rebuilds the group name the same way as toSubscribeMessage so the factory can return
            // that consumer; a null registry id becomes an empty prefix here.
            String consumerGroup=String.format(CONSUMER_GROUP_FORMATER,consumer,topicName,StringUtils.isNotBlank(routingKey)?groupPart(routingKey):"ALL");
            DefaultMQPushConsumer defaultMQPushConsumer =RocketConsumerFactory.getRocketConsumer(consumerGroup,messageRegistryVo);
            // Removes the whole topic from that consumer, not only the given tag.
            defaultMQPushConsumer.unsubscribe(topicName);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("取消订阅失败，topicName：{}", topicName, e);
            // Only the cause's message text is carried into the rethrown exception.
            throw new BusinessRuntimeException(e.getMessage());
        }
    }



}
