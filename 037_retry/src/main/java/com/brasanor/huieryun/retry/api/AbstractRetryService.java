/*
 * Base class for retry services that holds a ThreadPoolExecutor, stored by init, which
 * RetryerFactory calls right after creating each implementation.
 */
package com.brasanor.huieryun.retry.api;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class AbstractRetryService implements IRetryService {
	protected ThreadPoolExecutor threadPool;


	/**
	 * 设置执行重试任务的线程池
	 * @param threadPool 线程池
	 */
	public void init(ThreadPoolExecutor threadPool) {
		this.threadPool = threadPool;
	}

}
