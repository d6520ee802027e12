/*
 * Builds a RabbitMQ ConnectionFactory from the registry settings, wraps it with the parsed broker
 * addresses in a RabbitMqManager, starts it and returns it. Every failure, including missing
 * addresses or a bad thread count, is logged with the registry and rethrown as
 * BusinessRuntimeException with code 10001.
 */
package com.brasanor.huieryun.mq.provider.rabbit;

import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.mq.provider.rabbit.impl.RabbitMqManager;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.ConnectionFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * rabbit帮助类
 *
 */
public class RabbitMQHelper {

	private static Logger logger = LoggerFactory.getLogger(RabbitMQHelper.class);

	/**
	 * 启动并连接rabbitmq
	 *
	 * @return 消息管理器
	 */
	public static RabbitMqManager connectRabbitMqManager(MessageRegistryVo messageRegistryVo) {
		try {
			Address[] addresses = null;
			// Addresses are mandatory; a blank string throws here and the catch below turns it
			// into the 10001 error. parseAddresses splits a comma-separated host[:port] list.
			if (StrUtil.isNotBlank(messageRegistryVo.getAddressesString())) {
				addresses = Address.parseAddresses(messageRegistryVo.getAddressesString());
			} else {
				throw new IllegalArgumentException("必须配置：addresses");
			}

			ConnectionFactory connectionFactory = new ConnectionFactory();

			connectionFactory.setUsername(messageRegistryVo.getUsername());

			connectionFactory.setPassword(messageRegistryVo.getPassword());

			connectionFactory.setVirtualHost(messageRegistryVo.getVirtualHost());

			// Each call creates a new fixed pool sized by consumeThreadNums and shares it with the
			// connection; a count of zero or less makes newFixedThreadPool throw.
			ExecutorService executor = Executors.newFixedThreadPool(messageRegistryVo.getConsumeThreadNums());
			connectionFactory.setSharedExecutor(executor);

			// Times are in milliseconds (30 s to connect, 10 s between recovery attempts), while
			// the requested heartbeat of 360 is in seconds.
			connectionFactory.setConnectionTimeout(30000);

			connectionFactory.setAutomaticRecoveryEnabled(true);

			connectionFactory.setTopologyRecoveryEnabled(true);

			connectionFactory.setNetworkRecoveryInterval(10000);

			connectionFactory.setRequestedHeartbeat(360);

			RabbitMqManager rabbitMqManager = new RabbitMqManager(connectionFactory, addresses);
			rabbitMqManager.setMessageRegistryVo(messageRegistryVo);
			rabbitMqManager.start();

			return rabbitMqManager;

		} catch (Exception e) {
			logger.error("创建RabbitMQ消息连接出错: {}", messageRegistryVo);
			throw new BusinessRuntimeException("10001", e);
		}
	}

}
