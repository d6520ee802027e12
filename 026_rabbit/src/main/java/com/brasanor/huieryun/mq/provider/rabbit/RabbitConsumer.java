/*
 * Registers message handlers with RabbitMQ through one shared consumer instance. createConsumer
 * must run first: it stores the registry settings, connects a RabbitMqManager and opens the
 * channel that every later subscription starts on. Each receive or subscribe method asks the
 * manager to build a Subscription for its topic and key or keys, then hands it to the private
 * subscribe with the exchange type "direct", "topic" or "fanout". Any exception, including one
 * from calling before createConsumer, is logged and rethrown as BusinessRuntimeException with code
 * 10001.
 */
package com.brasanor.huieryun.mq.provider.rabbit;

import com.brasanor.huieryun.mq.api.AbstractConsumer;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.provider.rabbit.impl.RabbitMqManager;
import com.brasanor.huieryun.mq.provider.rabbit.impl.Subscription;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;
import com.rabbitmq.client.Channel;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitConsumer extends AbstractConsumer {

    private static Logger logger = LoggerFactory.getLogger(RabbitProducer.class);

    /**
     * The private constructor leaves getInstance as the only way to reach the consumer, so all
     * callers share one manager and channel.
     */
    private RabbitConsumer() {
    }

    private static final RabbitConsumer single = new RabbitConsumer();

    //静态工厂方法
    public static RabbitConsumer getInstance() {
        return single;
    }

    /**
     * Both fields stay null until createConsumer runs; calling createConsumer again replaces them
     * for every user of the singleton.
     */
    private RabbitMqManager rabbitMqManager;

    private Channel channel;

    public void createConsumer(MessageRegistryVo messageRegistryVo) {
        this.messageRegistryVo = messageRegistryVo;
        // The registry is stored first because the private subscribe and unsubscribe copy it onto
        // each Subscription.
        rabbitMqManager = RabbitMQHelper.connectRabbitMqManager(messageRegistryVo);
        channel = rabbitMqManager.createChannel();
    }



    @Override
    public <T> MessageResponse receiveMessage(
            String topicName, String queueName, IMessageProcessor<T> processor) {

        try {

            Subscription subscription = rabbitMqManager.createSubscription(topicName,
                    queueName, processor);

            // The queue name serves both as the subscription key and as the queue passed to start,
            // with a "direct" exchange type.
            subscribe(subscription, "direct", queueName);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收消息出错，topicName：{} queueName:{}", topicName, queueName, e);
            throw new BusinessRuntimeException(10001, e);
        }

    }

    @Override
    public <T> MessageResponse subscribe(String topicName, String routingKey, IMessageProcessor<T> processor) {

        try {

            Subscription subscription = rabbitMqManager.createSubscription(topicName,
                    routingKey, processor);

            // A null queue name is passed here, unlike the four-argument overload, which names the
            // queue.
            subscribe(subscription, "topic", null);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收消息出错，topicName：{} routingKey:{}", topicName, routingKey, e);
            throw new BusinessRuntimeException(10001, e);
        }

    }

    @Override
    public <T> MessageResponse subscribe(String topicName, String queueName, String routingKey, IMessageProcessor<T> processor) {
        try {

            // Only the routing key goes into the subscription; the queue name is supplied
            // separately to start.
            Subscription subscription = rabbitMqManager.createSubscription(topicName,
                    routingKey, processor);

            subscribe(subscription, "topic", queueName);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收消息出错，topicName：{} routingKey:{}", topicName, routingKey, e);
            throw new BusinessRuntimeException(10001, e);
        }
    }

    @Override
    public <T> MessageResponse subscribe(String topicName, String[] routingKeys, IMessageProcessor<T> processor) {
        try {

            Subscription subscription = rabbitMqManager.createSubscription(topicName,
                    routingKeys, processor);

            subscribe(subscription, "topic", null);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收消息出错，topicName：{} routingKeys:{}", topicName, routingKeys, e);
            throw new BusinessRuntimeException(10001, e);
        }

    }


    @Override
    public <T> MessageResponse subscribeBroadcastMessage(String topicName, String routingKey, IMessageProcessor<T> processor) {
        // A single key is wrapped in a one-element array, so "a" becomes {"a"} and both overloads
        // take the same fanout path.
        return subscribeBroadcastMessage(topicName, new String[]{routingKey}, processor);
    }

    @Override
    public <T> MessageResponse subscribeBroadcastMessage(String topicName, String[] routingKeys, IMessageProcessor<T> processor) {
        try {

            Subscription subscription = rabbitMqManager.createSubscription(topicName,
                    routingKeys, processor);

            subscribe(subscription, "fanout", null);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("接收广播消息出错，topicName：{} routingKeys:{}", topicName, routingKeys, e);
            throw new BusinessRuntimeException(10001, e);
        }
    }

    @Override
    public MessageResponse unsubscribe(String topicName, String routingKey) {

        try {
            // No processor is given, since only the topic and routing key are needed to
            // unsubscribe.
            Subscription subscription = new Subscription(topicName,
                    routingKey, null);

            subscription.setMessageRegistryVo(messageRegistryVo);
            // Unsubscribing runs on a newly created channel rather than the shared one used for
            // subscriptions.
            subscription.unsubscribe(rabbitMqManager.createChannel());
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("取消订阅失败，topicName：{}", topicName, e);
            throw new BusinessRuntimeException(10001, e);
        }
    }

    /**
     * 订阅请求
     *
     * @param subscription
     * @param topicType
     */
    private void subscribe(Subscription subscription, String topicType, String queueName) throws IOException {

        // The registry must be attached before start so the subscription sees the settings given
        // to createConsumer.
        subscription.setMessageRegistryVo(messageRegistryVo);

        subscription.start(channel, topicType, queueName);

    }

}
