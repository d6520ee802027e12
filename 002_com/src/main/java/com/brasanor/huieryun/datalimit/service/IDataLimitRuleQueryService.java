/*
 * Supplied by the using application; DaoAutoConfiguration passes it to DataLimitRuleHandler.
 */
package com.brasanor.huieryun.datalimit.service;

import com.brasanor.huieryun.datalimit.dto.UserDataLimitRuleDto;

/**
 * 数据权限规则查询服务(由使用方提供)：用户在某张表上的规则
 */
public interface IDataLimitRuleQueryService {

    UserDataLimitRuleDto getRuleList(Long userId, String tableName);
}
