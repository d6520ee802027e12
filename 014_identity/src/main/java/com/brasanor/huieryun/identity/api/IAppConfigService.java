/*
 * Declares the single write operation for third-party application configs, returning the new
 * entry's Long value.
 */
package com.brasanor.huieryun.identity.api;

import com.brasanor.huieryun.identity.eo.AppConfigEo;

public interface IAppConfigService {
	
	/**
	 * 新增第三方应用
	 * @param appConfigPo
	 * @return
	 */
	Long insert(AppConfigEo appConfigPo);
	
}
