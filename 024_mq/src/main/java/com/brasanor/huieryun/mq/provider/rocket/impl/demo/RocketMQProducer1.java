/*
 * Demo that sends 100 messages, each one twice with a fixed key, and prints both send results and
 * the loop index. A second registry entry with its own group is also passed to the factory, but
 * every send in the loop goes through the first service.
 */
package com.brasanor.huieryun.mq.provider.rocket.impl.demo;

import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.MQFactory;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;

public class RocketMQProducer1 {

	public static void main(String[] args) {
		MessageRegistryVo vo = new MessageRegistryVo();
		vo.setType("rocket");
		vo.setBrokerList("192.168.33.12:9876");
		vo.setGroupName("mygroup");
		IMQService mqService = MQFactory.createMQ(vo);
		String topicName = "mytest";
		String key = "mytest";
		vo.setTopicName(topicName);
		
		MessageRegistryVo vo2 = new MessageRegistryVo();
		vo2.setType("rocket");
		vo2.setBrokerList("192.168.33.12:9876");
		vo2.setGroupName("mygroup2");
		MQFactory.createMQ(vo2);
		String topicName2 = "mytest";
		String key2 = "mytest";
		vo2.setTopicName(topicName2);
		// For i = 3 the message has id 3 and a name ending in 3; a producer is requested from the
		// service before each send.
		for (int i = 0; i < 100; i++) {
			People jack = new People();
			jack.setId(i);
			jack.setName("中国人" + i);
			jack.setMale(true);
			MessageResponse sendResult = mqService.createProducer().sendMessage(topicName, key, jack);
			MessageResponse sendResult2 = mqService.createProducer().sendMessage(topicName2, key2, jack);
			System.out.println("producer1:" +  sendResult);
			System.out.println("producer2:" +  sendResult2);
			System.out.println(i);
		}
	}
}
