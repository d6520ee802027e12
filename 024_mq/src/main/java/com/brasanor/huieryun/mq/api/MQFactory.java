/*
 * Maps the configured type to a provider class name without regard to case, creates an instance by
 * reflection, and initializes it with the same configuration before returning it.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

/**
 * 按配置的type创建消息服务，服务提供类按类名加载
 */
public class MQFactory {

	public static IMQService createMQ(MessageRegistryVo messageRegistryVo) {
		String type = messageRegistryVo.getType();
		String className;
		// A null type becomes the empty string, so it reaches the default branch and raises
		// IllegalArgumentException instead of a NullPointerException.
		switch (type == null ? "" : type.toLowerCase()) {
		case "rabbit":
			className = "com.brasanor.huieryun.mq.provider.rabbit.RabbitMQ";
			break;
		case "kafka":
			className = "com.brasanor.huieryun.mq.provider.kafka.KafkaMQ";
			break;
		case "rocket":
			className = "com.brasanor.huieryun.mq.provider.rocket.RocketMQ";
			break;
		case "aliyun":
			className = "com.brasanor.huieryun.mq.provider.aliyun.AliyunMQ";
			break;
		default:
			throw new IllegalArgumentException("不支持的消息服务类型：" + type);
		}
		IMQService mqService;
		try {
			// Needs a public no-argument constructor; a missing provider class surfaces as
			// BusinessRuntimeException wrapping ClassNotFoundException.
			mqService = (IMQService) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new BusinessRuntimeException("无法创建消息服务：" + className, e);
		}
		mqService.init(messageRegistryVo);
		return mqService;
	}
}
