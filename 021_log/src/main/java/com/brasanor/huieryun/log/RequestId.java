/*
 * Generates the random ids that LoggerServletFilter puts into the MDC.
 */
package com.brasanor.huieryun.log;

import java.util.UUID;

/**
 * 请求ID生成
 */
public class RequestId {

	/**
	 * @return 新的请求ID（32位无连字符UUID）
	 */
	public static String createReqId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
