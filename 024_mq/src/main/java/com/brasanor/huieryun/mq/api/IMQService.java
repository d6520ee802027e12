/*
 * Message service contract: init must receive the configuration before producers and consumers are
 * created, and MQFactory calls it before returning the service.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

/**
 * 消息服务：按配置创建生产者和消费者
 */
public interface IMQService {

	void init(MessageRegistryVo messageRegistryVo);

	IProducer createProducer();

	IConsumer createConsumer();
}
