/*
 * Publishes messages to RabbitMQ through one shared producer instance. createProducer connects
 * through the superclass, keeps the registry settings and opens a channel that later sends reuse.
 * The synchronous sends reopen that channel if it is missing or closed, wrap it in a new manager,
 * declare the exchange and publish. On failure they record the error with saveMqLog and rethrow it
 * as BusinessRuntimeException code 10001. The asynchronous variants either wrap a synchronous send
 * and report to a callback, or pass a logging callback to the topic manager; createProducer must
 * run before any send.
 */
package com.brasanor.huieryun.mq.provider.rabbit;

import com.brasanor.huieryun.mq.api.AbstractProducer;
import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.provider.rabbit.impl.MessageManager;
import com.brasanor.huieryun.mq.provider.rabbit.impl.MessageManagerWithTopics;
import com.brasanor.huieryun.mq.provider.rabbit.impl.RabbitMqManager;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;
import com.rabbitmq.client.Channel;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;

public class RabbitProducer extends AbstractProducer implements Serializable {

    private static final long serialVersionUID = -2461014988862137750L;

    /**
     * Private so that getInstance is the only way to obtain a producer.
     */
    private RabbitProducer() {
    }

    /**
     * The one instance, so its connection, channel and registry settings are shared by every
     * caller.
     */
    private static final RabbitProducer single = new RabbitProducer();

    //静态工厂方法
    public static RabbitProducer getInstance() {
        return single;
    }

    private static Logger logger = LoggerFactory.getLogger(RabbitProducer.class);

    /**
     * Stays null until createProducer runs, so every send depends on that call happening first.
     */
    private RabbitMqManager rabbitMqManager;

    /**
     * Shared by all sends and replaced whenever a synchronous send finds it null or closed.
     */
    private Channel channel;


    /**
     * Sets up the connection manager and opens the first channel, overwriting any earlier setup on
     * this shared instance.
     */
    public void createProducer(MessageRegistryVo messageRegistryVo) {
        logger.info("before createProducer , messageRegistryVo={}", messageRegistryVo);
        rabbitMqManager = super.connectRabbitMqManager(messageRegistryVo);

        // Managers built later copy this inherited field, so it must be set before any send.
        this.messageRegistryVo = messageRegistryVo;

        channel = rabbitMqManager.createChannel();

        logger.info("after createProducer , RabbitProducer={}", this);
    }

    /**
     * 发送消息
     */
    @Override
    public MessageResponse sendSingleMessage(String topicName,
                                             String queueName, Object message, long delayTime) {

        MessageManager messageManager = null;
        try {

            // Opens a fresh channel before building the manager, so the manager is bound to a live
            // channel.
            if (null == channel || !channel.isOpen()) {
                channel = rabbitMqManager.createChannel();
            }

            // A new manager per call picks up the current channel, including one just reopened
            // above.
            messageManager = createMessageManager();

            //声明交换机
            messageManager.exchangeDeclare(topicName);

            String result = messageManager.sendMessage(queueName,
                    topicName, delayTime, message);
            return new MessageResponse(result);

        } catch (Exception e) {

            // Records the failed send as a single-type send before the error is logged and
            // rethrown.
            saveMqLog(topicName, queueName, queueName, message, MQConstants.MQ_SEDN_TYPE_SINGLE,
                    e.getMessage(), message.getClass().getName(), "sendSingleMessage");

            logger.error("发送消息出错，messageManager{} topicName：{} queryName:{} message{} delayTime={}",
                    messageManager, topicName, queueName, message, delayTime, e);
            // Any failure, whether from the channel, the declaration or the publish, reaches the
            // caller as code 10001 with the cause attached.
            throw new BusinessRuntimeException(10001, e);
        }

    }

    @Override
    @Async
    public MessageResponse sendAsyncSingleMessage(String topic,
                                                  String queueName, Object message, long delayTime, SendCallback callback) {

        // Converts the synchronous outcome into callback calls: success passes the message id, and
        // failure passes a null id and returns ERROR instead of throwing.
        try {
            MessageResponse response = sendSingleMessage(topic, queueName, message, delayTime);
            callback.onSuccess(response.getMessageId());
            return response;
        } catch (BusinessRuntimeException e) {
            callback.onException(e, null);
            return MessageResponse.ERROR;
        }

    }

    /**
     * Topic型消息队列发送消息
     */
    @Override
    public MessageResponse sendMessage(String topicName,
                                       String routingKey, Object message, long delayTime) {


        MessageManagerWithTopics messageManagerWithTopics = null;
        try {

            if (null == channel || !channel.isOpen()) {
                channel = rabbitMqManager.createChannel();
            }

            messageManagerWithTopics = createMessageManagerWithTopics();

            //声明交换机
            messageManagerWithTopics.exchangeDeclare(topicName);

            // Declares the delay queue for this routing key and delay before publishing, so the
            // publish has somewhere to route.
            messageManagerWithTopics.declareMessageDelayQueue(routingKey, topicName, delayTime);

            String result = messageManagerWithTopics.sendTopicMessage(routingKey, topicName, delayTime, message);
            return new MessageResponse(result);

        } catch (Exception e) {

            // The queue name is null here because topic sends address the exchange by routing key.
            saveMqLog(topicName, null, routingKey, message, MQConstants.MQ_SEDN_TYPE_PUB, e.getMessage(),
                    message.getClass().getName(), "sendMessage");

            logger.error("发送消息出错，messageManager{} topicName：{} routingKey:{} message{} delayTime={}",
                    messageManagerWithTopics, topicName, routingKey, message, delayTime, e);
            throw new BusinessRuntimeException(10001, e);
        }

    }

    @Override
    public MessageResponse sendAsyncMessage(String routingKey,
                                            Object message, SendCallback callback) {
        // Uses the topic from the superclass and a delay of 0, meaning no delay.
        String topicName = getTopicName();
        return sendAsyncMessage(topicName, routingKey, message, 0L, callback);

    }

    @Override
    public MessageResponse sendAsyncMessage(String routingKey,
                                            Object message, long delayTime, SendCallback callback) {

        // Same as the overload above, but with the caller's delay.
        String topicName = getTopicName();

        return sendAsyncMessage(topicName, routingKey, message, delayTime, callback);

    }

    /**
     * Topic型消息队列发送异步消息
     */
    @Override
    public MessageResponse sendAsyncMessage(final String topicName,
                                            final String routingKey, Object message, long delayTime, final SendCallback callback) {

        try {

            // Uses the channel as it stands, without the reopen check the synchronous sends make.
            MessageManagerWithTopics messageManagerWithTopics = createMessageManagerWithTopics();

            // Logs each outcome with the topic name and then forwards the outcome to the caller's
            // callback unchanged.
            messageManagerWithTopics.sendAsyncMessage(routingKey, topicName, delayTime, message, new SendCallback() {

                @Override
                public void onSuccess(String messageId) {

                    logger.info("发送消息成功! Topic is {}, msgId is: {}", topicName, messageId);

                    callback.onSuccess(messageId);

                }

                @Override
                public void onException(Exception e, String messageId) {

                    logger.error("消费发送失败! Topic is {}, msgId is: {}", topicName, messageId);

                    callback.onException(e, messageId);

                }
            });

            // SUCCESS only means the manager accepted the call without throwing; the real result
            // arrives through the callback.
            return MessageResponse.SUCCESS;

        } catch (Exception e) {

            logger.error("发送消息出错，topicName：{} routingKey:{}", topicName, routingKey, e);

            throw new BusinessRuntimeException(10001, e);
        }

    }

    @Override
    public String toString() {
        // Fields that are null are left out, while durable, prefetchCount and autoAck are always
        // shown.
        return "RabbitProducer ["
                + (executor != null ? "executor=" + executor + ", " : "")
                + (messageRegistryVo != null ? "messageRegistryVo="
                + messageRegistryVo + ", " : "")
                + "durable=" + durable + ", prefetchCount=" + prefetchCount
                + ", autoAck=" + autoAck + "]";
    }

    /**
     * Builds a fresh manager each time from the current registry settings and channel.
     */
    private MessageManager createMessageManager() {

        MessageManager messageManager = new MessageManager();
        messageManager.setMessageRegistryVo(messageRegistryVo);
        messageManager.setChannel(channel);

        return messageManager;
    }

    /**
     * Topic counterpart of createMessageManager, wired the same way.
     */
    private MessageManagerWithTopics createMessageManagerWithTopics() {

        MessageManagerWithTopics messageManagerWithTopics = new MessageManagerWithTopics();
        messageManagerWithTopics.setMessageRegistryVo(messageRegistryVo);
        messageManagerWithTopics.setChannel(channel);

        return messageManagerWithTopics;
    }

}
