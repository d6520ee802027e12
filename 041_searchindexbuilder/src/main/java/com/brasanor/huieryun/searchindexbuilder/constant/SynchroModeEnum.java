package com.brasanor.huieryun.searchindexbuilder.constant;

/**
 * 同步模式枚举类
 * 
 *
 */
public enum SynchroModeEnum {
	
	/**
	 * mq 通过mq消息异步传输数据到ES中
	 */
	MQ("mq"),
	
	/**
	 * localCall 通过ES API 限制发送数据到ES中
	 */
	LOCAL_CALL("localCall");
	
	/**
	 * This holds the value written in the synchro.mode configuration, such as "localCall", not the
	 * constant name LOCAL_CALL.
	 */
	private String name;
	
	private SynchroModeEnum(String name){
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
