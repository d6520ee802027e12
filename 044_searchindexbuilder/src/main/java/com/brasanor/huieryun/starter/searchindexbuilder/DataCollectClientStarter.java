/*
 * Runs once after the Spring application has started, as a CommandLineRunner: it takes the client
 * from the injected DataCollectClientFactory and starts it, logging before and after.
 */
package com.brasanor.huieryun.starter.searchindexbuilder;

import com.brasanor.huieryun.searchindexbuilder.impl.DataCollectClientFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;

/**
 * 应用启动后启动数据采集客户端
 *
 */
public class DataCollectClientStarter implements CommandLineRunner {

	private static Logger logger = LoggerFactory.getLogger(DataCollectClientStarter.class);

	@Autowired
	private DataCollectClientFactory dataCollectClientFactory;

	@Override
	public void run(String... args) throws Exception {
		logger.info("DataCollectClientManager begin start");
		// An exception thrown by start propagates out of run, and Spring Boot then fails
		// application startup.
		this.dataCollectClientFactory.getClient().start(); // 启动数据采集客户端
		logger.info("DataCollectClientManager on application started, start dataCollectClient");
	}

}
