package com.brasanor.huieryun.log;

/**
 * 日志相关常量
 */
public interface LogConstants {
	/**
	 * MDC及ServiceContext中requestId的键
	 */
	String REQUEST_ID = "yes.req.requestId";

	/**
	 * MDC中traceId的键
	 */
	String TRACE_ID = "traceId";
}
