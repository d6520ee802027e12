/*
 * Binds the RocketMQ producer and consumer singletons to a registry. init fills in default group
 * ids and stores the registry, then createProducer and createConsumer lazily bind the shared
 * instances to it under a class-wide lock. init must run before either create call, because both
 * pass the stored registry on.
 */
package com.brasanor.huieryun.mq.provider.rocket;

import com.brasanor.huieryun.mq.api.AbstractMQService;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.util.IdGenrator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketMQ extends AbstractMQService {

    private static Logger logger = LoggerFactory.getLogger(RocketMQ.class);

    protected RocketProducer rocketProducer ;

    protected RocketConsumer rocketConsumer ;

    @Override
    public  void init(MessageRegistryVo messageRegistryVo) {
        //默认生成消费者ID，生产者ID默认与消费者ID相同
        if (StringUtils.isBlank(messageRegistryVo.getConsumerId())){
            // Example: worker id 3 gives consumer id GID_3, and the producer id then also becomes
            // GID_3 unless it was set.
            messageRegistryVo.setConsumerId("GID_"+ IdGenrator.getWorkerId().toString());
        }
        if (StringUtils.isBlank(messageRegistryVo.getProducerId())){
            messageRegistryVo.setProducerId(messageRegistryVo.getConsumerId());
        }
        super.messageRegistryVo = messageRegistryVo;
    }
    @Override
    public IProducer createProducer() {
        // Locking on the class means concurrent calls on this service fetch and bind the singleton
        // only once, while the field is still null.
        synchronized (RocketMQ.class) {
            if (rocketProducer == null) {
                logger.info("Before create producer,rocketProducer={}",rocketProducer);
                rocketProducer=RocketProducer.getInstance();
                rocketProducer.createProducer(super.messageRegistryVo);
                logger.info("After create producer,rocketProducer={}",rocketProducer);
            }
        }
        return rocketProducer;
    }

    @Override
    public IConsumer createConsumer() {
        synchronized (RocketMQ.class) {
            if (rocketConsumer == null) {
                rocketConsumer=RocketConsumer.getInstance();
                rocketConsumer.createConsumer(super.messageRegistryVo);
            }
        }
        return rocketConsumer;
    }
}
