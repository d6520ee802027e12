package com.brasanor.huieryun.identity.api;

import com.brasanor.huieryun.identity.eo.LoginLogEo;

import java.util.List;
import java.util.Map;

/**
 * Read side of login logs. Statistics take type 0 for day, 1 for month or 2 for year, and page by
 * offset and limit. The fail-count time bounds may be null.
 */
public interface ILoginLogQueryService {

    /**
     * 查询登陆日志列表
     *
     * @param po
     * @return
     */
    List<LoginLogEo> findList(LoginLogEo po);

    /**
     * 登陆日志统计数据
     *
     * @param type      0按天，1按月，2按年
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param offset    偏移量
     * @param limit     数量
     * @return
     */
    List<Map<String, Object>> searchLoginStatistics(String type, String startTime, String endTime, Long offset, Long limit);
    
    /**
     * 根据条件查询登陆历史
     * @param userName
     * @param userId
     * @param trench
     * @return
     */
    List<LoginLogEo> findListByUserId(String userName, Long userId, String trench);
    
    /**
     * 查询各个账户登录错误次数
     * @param userCode
     * @param startTime 可空
     * @param endTime 	可空
     * @return
     */
	int loginFailCountByUserName(String userCode, String startTime, String endTime);
	
}
