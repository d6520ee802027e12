/*
 * Hands out the RocketMQ producer and consumer singletons, configured with the registry given to
 * init. Each create call sets up its object once under the class lock and returns that same object
 * afterwards, so init must run first or the object is configured with a null registry.
 */
package com.brasanor.huieryun.mq.provider.rocket;

import com.brasanor.huieryun.mq.api.AbstractMQService;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketMQ extends AbstractMQService {
	private static Logger logger = LoggerFactory.getLogger(RocketMQ.class);
	
	protected RocketProducer rocketProducer;
	protected RocketConsumer rocketConsumer;
	
	
	@Override
	public void init(MessageRegistryVo messageRegistryVo) {
		this.messageRegistryVo = messageRegistryVo;
	}

	@Override
	public IProducer createProducer() {
		// Locking on the class stops two threads from both seeing null and configuring the
		// producer twice.
		synchronized (RocketMQ.class) {
			if(rocketProducer==null){
				logger.info("After create producer,rocketProducer={}",rocketProducer);
				rocketProducer = RocketProducer.getInstance();
				rocketProducer.createProducer(this.messageRegistryVo);
				logger.info("After create producer,rocketProducer={}",rocketProducer);
			}
		}
		
		return rocketProducer;
	}

	@Override
	public IConsumer createConsumer() {
		synchronized (RocketMQ.class) {
			if(rocketConsumer==null){
				rocketConsumer = RocketConsumer.getInstance();
				rocketConsumer.createConsumer(this.messageRegistryVo);
			}
		}
		
		return rocketConsumer;
	}

	
}
