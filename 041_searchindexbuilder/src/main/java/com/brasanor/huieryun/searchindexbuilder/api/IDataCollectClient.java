package com.brasanor.huieryun.searchindexbuilder.api;

/**
 * 数据收集工具
 *
 */
public interface IDataCollectClient {

	/**
	 * 开始收集，例如启动收集工具线程，连接 mq
	 */
	void start();

	/**
	 * 暂停收集， 例如关闭收集工具线程，停止接收 mq
	 */
	void stop();

}
