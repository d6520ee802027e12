/*
 * Holds one registry configuration and hands out lazily configured producer and consumer adapters.
 * init must run first, since both factory methods pass the stored configuration on, and each
 * configures its adapter on this instance's first call under a class-level lock.
 */
package com.brasanor.huieryun.mq.provider.aliyun;

import com.brasanor.huieryun.mq.api.AbstractMQService;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunMQ extends AbstractMQService {
	private final static Logger logger = LoggerFactory.getLogger(AliyunMQ.class);

	protected AliyunProducer aliyunProducer;
	protected AliyunConsumer aliyunConsumer;

	@Override
	public void init(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
	}
	
	@Override
    public IProducer createProducer(){
    	// Locking on the class object rather than this instance serialises creation across all
    	// AliyunMQ instances.
    	synchronized (AliyunMQ.class) {
            if (aliyunProducer == null) {
                aliyunProducer = AliyunProducer.getInstance();
                aliyunProducer.createProducer(this.messageRegistryVo);
                if (logger.isInfoEnabled()) {
                	logger.info("After create producer,aliyunProducer={}", aliyunProducer);
                }
            }
    	}

		return aliyunProducer;
    }
	
	@Override
	public IConsumer createConsumer(){
		synchronized (AliyunMQ.class) {
            // AliyunConsumer.getInstance always returns the same object, so another AliyunMQ
            // instance reaching this line replaces that object's stored configuration with its
            // own.
            if (aliyunConsumer == null) {
            	aliyunConsumer = AliyunConsumer.getInstance();
            	aliyunConsumer.createConsumer(messageRegistryVo);
            }
		}

		return aliyunConsumer;
	}

	@Override
	public String toString() {
		return "AliyunMQ [aliyunProducer=" + aliyunProducer + ", aliyunConsumer=" + aliyunConsumer + "]";
	}
}
