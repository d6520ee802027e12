/*
 * Demo that creates two services from separate registry entries, each with its own group and
 * instance name, then subscribes one consumer on each to its own topic and prints the name of
 * every message received. Each subscription gets its own EventProcessor instance, so the counters
 * are not shared.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.demo;

import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.api.MQFactory;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;

public class RocketMQConsumer1 {
    public static void main(String[] args) {
    	MessageRegistryVo vo = new MessageRegistryVo();
    	vo.setType("rocket");
    	vo.setBrokerList("192.168.33.12:9876");
    	vo.setInstanceName("DEFAULT");
        vo.setGroupName("consumer1");
        IMQService mqService = MQFactory.createMQ(vo);
        String topicName = "mytest";
        String queueName = "mytest";
        
        MessageRegistryVo vo2 = new MessageRegistryVo();
    	vo2.setType("rocket");
    	vo2.setBrokerList("192.168.33.12:9876");
    	vo2.setInstanceName("DEFAULT2");
        vo2.setGroupName("consumer2");
        IMQService mqService2 = MQFactory.createMQ(vo2);
        String topicName2 = "mytest2";
        String queueName2 = "mytest2";
        // Subscriptions start only after both services exist; each call passes a topic name, a
        // queue name and a new processor.
        mqService.createConsumer().subscribe(topicName, queueName, new EventProcessor());
        mqService2.createConsumer().subscribe(topicName2, queueName2, new EventProcessor());
    }
    
    static class EventProcessor implements IMessageProcessor<People> {
        int i = 0;
        @Override
        public MessageResponse process(People message) {
            try {
                // Counts the messages handled by this processor instance only.
                i++;
                System.out.println("------->>>" + message.getName());
                //you can do what you want
                return MessageResponse.SUCCESS;
            } catch(Exception e) {
                // Any exception while handling becomes ERROR rather than propagating out of
                // process.
                e.printStackTrace();
                return MessageResponse.ERROR;
            }
        }
    }
}
