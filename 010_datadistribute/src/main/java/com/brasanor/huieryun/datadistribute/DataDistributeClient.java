/*
 * Contract for a data subscription client that can be started and stopped.
 */
package com.brasanor.huieryun.datadistribute;

/**
 * 数据分发订阅客户端通用接口
 * 提供订阅方法和停止订阅的方法
 */
public interface DataDistributeClient {

	void start();
	
	void stop();


}
