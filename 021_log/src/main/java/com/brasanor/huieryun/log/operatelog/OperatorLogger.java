/*
 * Writes each operation log line at INFO level, so the line is dropped when INFO is disabled for
 * this logger.
 */
package com.brasanor.huieryun.log.operatelog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作日志记录器：每条操作日志以一行JSON写入本类的日志记录器，由日志配置决定其输出位置
 */
public class OperatorLogger {

	private static final Logger logger = LoggerFactory.getLogger(OperatorLogger.class);

	public static void log(String json) {
		logger.info(json);
	}
}
