package com.brasanor.huieryun.identity.api;

import com.brasanor.huieryun.identity.eo.LoginLogEo;

import java.util.List;

/**
 * Write side of login logs. The two saveLoginLog overloads take the same fields either one by one
 * or bundled in a LoginLogEo.
 */
public interface ILoginLogService {

	/**
	 * 添加登陆log 参数 ：用户名 用户id 登陆ip 登陆渠道 登陆类型 登陆结果
	 * 
	 * @param username
	 * @param userId
	 * @param loginIp
	 * @param loginTrench
	 * @param loginType
	 * @param loginResult
	 * @return
	 */
	Long saveLoginLog(String username, Long userId, String loginIp, String loginTrench, String loginType,
			String loginResult);

	/**
	 * 添加登陆log 参数 ：用户名 用户id 登陆ip 登陆渠道 登陆类型 登陆结果
	 * 
	 * @param loginLog 
	 * @return
	 */
	Long saveLoginLog(LoginLogEo loginLog);

	/**
	 * 批量添加log
	 * 
	 * @param logs
	 * @return
	 */
	int saveLoginLogs(List<LoginLogEo> logs);

	/**
	 * 修改登陆日志
	 * 
	 * @param loginLog
	 */
	void updateLoginLog(LoginLogEo loginLog);

	/**
	 * 删除对象
	 * 
	 * @param loginLog
	 * @return
	 */
	int deleteLogicByLoginLog(LoginLogEo loginLog);

	/**
	 * 获取身份url
	 * 
	 * @return
	 */
	String getIdentityUrl();

}
