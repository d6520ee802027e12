/*
 * Creates an IRetryService for a given type by loading the GUAVA implementation reflectively from
 * its class name, and calls init with the thread pool before returning it.
 */
package com.brasanor.huieryun.retry.api;

import com.brasanor.huieryun.retry.enums.RetryerTypeEnum;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RetryerFactory {
	private static final Logger LOGGER =LoggerFactory.getLogger(RetryerFactory.class);

	/**
	 * 按类型创建重试服务，类型为空时使用GUAVA
	 * @param retryerType 重试类型
	 * @param threadPool 线程池
	 * @return 重试服务
	 */
	public static final IRetryService createRetryService(RetryerTypeEnum retryerType,final ThreadPoolExecutor threadPool) {
		LOGGER.debug("retryerType={}",retryerType);
		AbstractRetryService retryService = null;
		String className = null;
		// A null type falls back to GUAVA, so callers may pass null.
		if(null == retryerType) {
			retryerType = RetryerTypeEnum.GUAVA;
		}
		switch (retryerType) {
		case GUAVA:
			className= "com.brasanor.huieryun.retry.guava.impl.RetryServiceGuavaImpl";
			try {
				// If the class is absent or cannot be instantiated, the caller gets a
				// BusinessRuntimeException that names it.
				retryService = (AbstractRetryService) Class.forName(className).newInstance();
				retryService.init(threadPool);
				return retryService;
			} catch (InstantiationException | IllegalAccessException e) {
				throw new BusinessRuntimeException("无法重试服务提供类：" + className);
			} catch (ClassNotFoundException e) {
				throw new BusinessRuntimeException("无法重试服务提供类：" + className);
			}
		// Every type other than GUAVA ends here.
		default :
			throw new IllegalArgumentException("无法支持重试服务类型！");
		}
	
	}
}
