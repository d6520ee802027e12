/*
 * Declares the lookup of a password policy, with an AppSecretEo as both query and result.
 */
package com.brasanor.huieryun.identity.api;

import com.brasanor.huieryun.identity.eo.AppSecretEo;

public interface ISecretConfigQueryService {
	
	/**
	 * 查询密码策略
	 * @param po
	 * @return
	 */
	AppSecretEo find(AppSecretEo po);
	
}
