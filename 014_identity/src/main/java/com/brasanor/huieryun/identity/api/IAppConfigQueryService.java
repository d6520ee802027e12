package com.brasanor.huieryun.identity.api;

import com.brasanor.huieryun.identity.eo.AppConfigEo;

/**
 * Read side of third-party application configs, looked up by appId.
 */
public interface IAppConfigQueryService {
	
	/**
	 * 根据appId获取应用信息
	 * @param appId
	 * @return
	 */
	AppConfigEo findByAppId(String appId);
	
	/**
	 * 校验appId是否可以使用
	 * @param appId
	 * @return 可用返回true,不可用返回false
	 */
	boolean checkAppId(String appId);
}
