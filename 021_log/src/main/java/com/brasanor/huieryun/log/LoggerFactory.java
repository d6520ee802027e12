/*
 * Hands out SLF4J loggers keyed by class, delegating to org.slf4j.LoggerFactory.
 */
package com.brasanor.huieryun.log;

import org.slf4j.Logger;

/**
 * 获取日志记录器
 */
public class LoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return org.slf4j.LoggerFactory.getLogger(clazz);
	}
}
