/*
 * Sends messages to RocketMQ through one shared DefaultMQProducer. Every public send variant
 * builds an MQMessageVo with the registry's serialize code. Blocking sends funnel into
 * sendMessage(MQMessageVo), callback sends into sendAsyncMessage(MQMessageVo, SendCallback), and
 * the broadcast variants take the same paths. Before each send, service context keys may be copied
 * into user properties, and asynchronous failures are retried with growing sleeps under the
 * retryer settings. connectMQServer must have set and started the producer before any send.
 */
package com.brasanor.huieryun.mq.provider.rocket;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.mq.api.AbstractProducer;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.provider.rocket.assembler.MessageAssembler;
import com.brasanor.huieryun.mq.provider.rocket.impl.factory.RocketProducerFactory;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.retry.vo.RetryerRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

public class RocketProducer extends AbstractProducer {

    private static Logger logger = LoggerFactory.getLogger(RocketProducer.class);
    private RocketProducer(){}

    /**
     * Shared instance; its producer field is set only by connectMQServer.
     */
    private static volatile RocketProducer single = null;
    private DefaultMQProducer defaultMQProducer;
    /**
     * Double-checked lazy creation; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static RocketProducer getInstance() {
        if (single == null) {
            synchronized (RocketProducer.class) {
                if(single==null)
                    single = new RocketProducer();
            }
        }
        return single;
    }

    @Override
    protected Boolean connectMQServer() {
        try {
            // Any failure from the factory or from start is logged with the broker addresses and
            // reported as false instead of thrown.
            defaultMQProducer = RocketProducerFactory.getRocketProducer(messageRegistryVo);
            /**
             * Producer对象在使用之前必须要调用start初始化
             */
            defaultMQProducer.start();
            return true;
        } catch (Exception e) {
            logger.error("创建Rocket Producer时出错， host:{}",messageRegistryVo.getAddressesString(),e);
            return false;
        }
    }

    @Override
    public MessageResponse sendSingleMessage(String topicName, String tagName, Object content, long delayTime) {
        MQMessageVo mqMessageVo = MQMessageVo.build(topicName,tagName, content,delayTime,messageRegistryVo.getSerializeCode());
        return sendMessage(mqMessageVo);
    }

    @Override
    public MessageResponse sendAsyncSingleMessage(String topicName, String tagName, Object sendContent, long delayTime, SendCallback callback) {
        MQMessageVo mqMessageVo = MQMessageVo.build(topicName, tagName, sendContent, delayTime, messageRegistryVo.getSerializeCode());
        return sendAsyncMessage(mqMessageVo, callback);
    }

    @Override
    public MessageResponse sendMessage(String topicName, String tagName, Object content, long delayTime) {
        MQMessageVo mqMessageVo = MQMessageVo.build(topicName,tagName, content,delayTime, messageRegistryVo.getSerializeCode());
        return sendMessage(mqMessageVo);
    }

    @Override
    public MessageResponse sendAsyncMessage(String tagName, Object sendContent, SendCallback callback) {
        // Uses the registry's default topic and passes no delay.
        MQMessageVo mqMessageVo = MQMessageVo.build(messageRegistryVo.getTopicName(), tagName, sendContent, messageRegistryVo.getSerializeCode());
        return sendAsyncMessage(mqMessageVo, callback);
    }

    @Override
    public MessageResponse sendAsyncMessage(String tagName, Object sendContent, long delayTime, SendCallback callback) {
        MQMessageVo mqMessageVo = MQMessageVo.build(messageRegistryVo.getTopicName(), tagName, sendContent,delayTime, messageRegistryVo.getSerializeCode());
        return sendAsyncMessage(mqMessageVo, callback);
    }

    @Override
    public MessageResponse sendAsyncMessage(String topicName, String tagName, Object sendContent, long delayTime, SendCallback callback) {
        MQMessageVo mqMessageVo = MQMessageVo.build(topicName, tagName, sendContent, delayTime, messageRegistryVo.getSerializeCode());
        return sendAsyncMessage(mqMessageVo, callback);
    }

    @Override
    public MessageResponse sendBroadcastMessage(String topicName, String tagName, Object sendContent, long delayTime) {
        // Builds the same message as a normal send; in RocketMQ, broadcasting is a message model
        // chosen on the consumer side.
        MQMessageVo mqMessageVo = MQMessageVo.build(topicName,tagName, sendContent, delayTime, messageRegistryVo.getSerializeCode());
        return sendMessage(mqMessageVo);
    }

    @Override
    public MessageResponse sendAsyncBroadcastMessage(String topicName, String tagName, Object content, long delayTime, SendCallback callback) {
        MQMessageVo mqMessageVo = MQMessageVo.build(topicName,tagName, content, delayTime, messageRegistryVo.getSerializeCode());
        return sendAsyncMessage(mqMessageVo,callback);
    }


    private SendResult sendMessage(Message msg) throws Exception{
        SendResult sendResult;
        try {
            addServiceContext(msg);
            // Blocking send; failures are logged and rethrown unchanged, for
            // sendMessage(MQMessageVo) to wrap.
            sendResult=defaultMQProducer.send(msg);
            return sendResult;
        } catch (Exception e) {
            logger.error("发送消息出错，topicName：{} tagName:{}",msg.getTopic(),msg.getTags(), e);
            throw e;
        }
    }

    private void addServiceContext(Message msg) {
        // Applies only when passSvcContext is set. Each context entry with a non-null key and a
        // non-empty value becomes a user property, e.g. key traceId with value abc becomes
        // _context-traceId=abc.
        if(!messageRegistryVo.isPassSvcContext())
            return;
        //添加服务链路参数
        ServiceContext.getContext().getKeys().forEach((k, v) -> {
            if (k != null && !ObjectUtils.isEmpty(v)) {
                msg.putUserProperty("_context-"+k,v.toString());
            }
        });
    }

    private void sendAsync(final Message msg,final SendCallback callback){
        // A fresh counter for each message, shared by all retries of that message through the
        // callbacks.
        sendAsync(msg,callback,new AtomicInteger(0));
    }

    /**
     * @param attempts 这条消息已重发的次数
     */
    private void sendAsync(final Message msg,final SendCallback callback,final AtomicInteger attempts){
        try {
            addServiceContext(msg);
            // A failure thrown by send itself goes straight to the caller's callback without
            // retry; only failures delivered to onException below are retried.
            defaultMQProducer.send(msg,createMessageSendCallback(msg,callback,attempts));
        } catch (Exception e) {
            logger.error("发送消息出错，topicName：{} tagName:{}",msg.getTopic(),msg.getTags(), e);
            callback.onException(e,e.getMessage());
        }
    }

    private org.apache.rocketmq.client.producer.SendCallback createMessageSendCallback(final Message msg,
               final  SendCallback callback,final AtomicInteger attempts){
        return new org.apache.rocketmq.client.producer.SendCallback() {
            @Override
            public void onSuccess(final SendResult sendResult) {
                if (logger.isInfoEnabled()) {
                    logger.info("发送消息成功! sendStatus is {}, msgId is: {}",
                            sendResult.getSendStatus(), sendResult.getMsgId());
                }
                // Only the message id reaches the caller's callback.
                callback.onSuccess(sendResult.getMsgId());
            }

            @Override
            public void onException(Throwable e) {
                if (logger.isWarnEnabled()) {
                    logger.warn("发送消息出错! {}", e.getMessage());
                }
                RetryerRegistryVo retryerRegistryVo = getRetryerRegistryVo();
                // 连同第一次最多发attemptNumber次
                if (retryerRegistryVo.isRetryEnable() && attempts.get() + 1 < retryerRegistryVo.getAttemptNumber()){
                    int times = attempts.getAndIncrement();
                    // Both branches wait initial plus increment times the retry count before this
                    // one. With initial 100 and increment 50, the waits are 100, 150 and 200 ms.
                    // The sleep blocks the thread that runs this callback.
                    if (times==0 && retryerRegistryVo.getInitialSleepTimeLong() > 0 ){
                        try {
                            Thread.sleep(retryerRegistryVo.getInitialSleepTimeLong());
                        } catch (InterruptedException e1) {}
                    }else{
                        try {
                            Thread.sleep(retryerRegistryVo.getInitialSleepTimeLong()+retryerRegistryVo.getIncrementSleepTimeLong()*times);
                        } catch (InterruptedException e1) {}
                    }
                    // Resends the same Message object with the same shared counter.
                    sendAsync(msg,callback,attempts);
                } else {
                    callback.onException((Exception)e,e.getMessage());
                }
            }
        };
    }

    @Override
    public MessageResponse sendMessage(MQMessageVo messageVo) {
        try {
            // Conversion and send failures alike are wrapped in BusinessRuntimeException with code
            // 10001; on success, the broker's message id is returned.
            Message message= MessageAssembler.messageVoToMessage(messageVo);
            SendResult result= sendMessage(message);
            return new MessageResponse(result.getMsgId());
        } catch (Exception e) {
                logger.error("发送消息出错，topicName：{} tagName:{}",messageVo.getTopic(),messageVo.getTag(), e);
            throw new BusinessRuntimeException("10001",e);
        }
    }

    @Override
    public MessageResponse sendAsyncMessage(MQMessageVo messageVo, SendCallback callback) {
        try {
            Message message= MessageAssembler.messageVoToMessage(messageVo);
            // Returns SUCCESS as soon as the send is handed off. The real outcome arrives through
            // the callback, since send failures go there and only conversion failures surface here
            // as exceptions.
            sendAsync(message,callback);
            return MessageResponse.SUCCESS;
        } catch (Exception e) {
            logger.error("发送消息出错，topicName：{} tagName:{}",messageVo.getTopic(),messageVo.getTag(), e);
            throw new BusinessRuntimeException("10001",e);
        }
    }

    @Override
    public void shutdown() {
        // Skips shutdown when no producer was ever obtained from the factory.
        if (defaultMQProducer!=null){
            defaultMQProducer.shutdown();
        }
    }
}
