package com.brasanor.huieryun.datalimit.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 用户在某张表上的数据权限规则
 * <p>
 * ruleList: 规则串列表，每条形如 [条件 OR 条件] OR [条件]，条件中可用 CURRENT_USER_ID 与 FUN_START bean.method(参数) FUN_END；
 * hasOtherSceneRule: 用户在其他场景下配置了规则(本场景没有规则时不可见任何数据)
 */
@Data
public class UserDataLimitRuleDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> ruleList;

    private boolean hasOtherSceneRule;
}
