/*
 * Declares a server probe call that returns its detection result as a String.
 */
package com.brasanor.huieryun.identity.api;

public interface IIdentityConditionservice {
	/**
	 * 服务器探测接口
	 * @return
	 */
    String serviceDetection();

}
