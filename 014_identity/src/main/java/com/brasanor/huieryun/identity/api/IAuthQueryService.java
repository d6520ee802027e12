package com.brasanor.huieryun.identity.api;

import com.brasanor.huieryun.identity.vo.LoginVo;

/**
 * Token checks and raw access to the value cached per token.
 */
public interface IAuthQueryService {

	/**
	 * 验证token，若有效刷新并存用户信息入上下文并返回
	 * @param token
	 * @return
	 **/
	LoginVo checkAuth(String token);

	/**
	 * 获取token存于缓存的值
	 * @param token
	 * @return
	 */
	String getCacheValue(String token);

}
