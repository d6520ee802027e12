/*
 * Turns the current user's data-permission rules for one table into SQL condition strings, and can
 * cache the result per request, user and table. getDataLimitSQL reads the user id from
 * ServiceContext, tries the cache, then asks the query service for rule strings and passes each
 * one to parserRoleRule. parserRoleRule extracts the bracketed groups and lets FunctionHandler
 * substitute function call results. handleEmptyFuncResult drops the parts whose calls returned
 * nothing, and RuleResolver turns each remaining group into conditions. The pieces are joined with
 * OR inside parentheses, and the literal "MAIN_TABLE_ALIAS.id < 0" is used throughout as the
 * condition meaning "no access".
 */
package com.brasanor.huieryun.datalimit.utils;

import com.alibaba.fastjson.JSON;
import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.datalimit.dto.UserDataLimitRuleDto;
import com.brasanor.huieryun.datalimit.service.IDataLimitRuleQueryService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 数据权限规则处理类
 */
public class DataLimitRuleHandler {

	private static final Logger logger = LoggerFactory.getLogger(DataLimitRuleHandler.class);
	// 权限规则查询服务
	private IDataLimitRuleQueryService dataLimitRuleQueryService;
	// 函数处理服务
	private FunctionHandler functionHandler;
	// 权限分组规则解析服务
	private RuleResolver ruleResolver;
	// 缓存服务
	private ICacheService cacheService;
	// 用户权限缓存时间
	private Integer userRuleCacheTime;
	// 缓存服务是否可用
	private boolean cacheAvailable;

	/**
	 * Leaves cacheService null and cacheAvailable false, so every call to getDataLimitSQL queries
	 * and parses the rules again.
	 */
	public DataLimitRuleHandler(IDataLimitRuleQueryService dataLimitRuleQueryService, FunctionHandler functionHandler,
			RuleResolver ruleResolver) {
		this.dataLimitRuleQueryService = dataLimitRuleQueryService;
		this.functionHandler = functionHandler;
		this.ruleResolver = ruleResolver;
	}

	/**
	 * Caching is on only when cacheService is non-null; userRuleCacheTime is passed unchanged to
	 * setCache and expire.
	 */
	public DataLimitRuleHandler(IDataLimitRuleQueryService dataLimitRuleQueryService, FunctionHandler functionHandler,
			RuleResolver ruleResolver, ICacheService cacheService, Integer userRuleCacheTime) {
		this.dataLimitRuleQueryService = dataLimitRuleQueryService;
		this.functionHandler = functionHandler;
		this.ruleResolver = ruleResolver;
		this.cacheAvailable = null != cacheService;
		this.cacheService = cacheService;
		this.userRuleCacheTime = userRuleCacheTime;
	}

	/**
	 * 获取当前用户指定EO的数据权限SQL
	 * @param tableName
	 *            表名
	 */
	public List<String> getDataLimitSQL(Class<?> eoClass, String tableName) {

		// Without a request user id nothing can be looked up, so an empty list is returned rather
		// than the deny condition.
		Long userId = ServiceContext.getContext().getRequestUserId();
		if (null == userId) {
			logger.warn("当前用户id为空，不能获取到 {} 对应的数据权限！", tableName);
			return Lists.newArrayList();
		}
		// 获取缓存
		String cacheKey = getRuleCacheKey(userId, tableName);
		// Null means caching is off, there is no request id, or the key has no entry; any non-null
		// cached list is returned as is.
		List<String> cacheRuleList = loadFromCache(cacheKey);
		if (cacheRuleList != null) {
			return cacheRuleList;
		}
		// 获取权限规则列表
		UserDataLimitRuleDto userDataLimitRuleDto = dataLimitRuleQueryService.getRuleList(userId, tableName);
		List<String> ruleList = userDataLimitRuleDto.getRuleList();
		// When this table has no rules, the deny condition is returned if the user has rules in
		// another scene, otherwise an empty list; neither outcome is cached.
		if (CollectionUtils.isEmpty(ruleList)) {
			if (userDataLimitRuleDto.isHasOtherSceneRule()) {
				return Lists.newArrayList("MAIN_TABLE_ALIAS.id < 0");
			}
			return Lists.newArrayList();
		}
		// 解析权限规则ID并生成sql
		List<String> resolvedRuleList = Lists.newArrayList();

		for (String dataLimitStr : ruleList) {
			logger.debug("开始解析规则：{}", dataLimitStr);
			String roleRuleCondition = parserRoleRule(eoClass, dataLimitStr);
			// A rule that yields the deny condition or nothing is skipped, so one denying rule
			// does not cancel other rules that grant access.
			if ("MAIN_TABLE_ALIAS.id < 0".equals(roleRuleCondition) || StringUtils.isEmpty(roleRuleCondition)) {
				// 当前分组不产生条件
				continue; // 不产生条件时，忽略分组条件,继续处理其他分组的规则
			}
			resolvedRuleList.add(roleRuleCondition);
		}
		// 分组合并之后的规则
		ruleList = resolvedRuleList.isEmpty() ? Lists.newArrayList("MAIN_TABLE_ALIAS.id < 0")
				: mergeRules(resolvedRuleList);
		// At this point ruleList holds one element: the deny condition when every rule was
		// skipped, or all resolved rules merged, e.g. [A, B] becomes [" (A OR B )"].
		if (logger.isDebugEnabled()) {
			logger.debug("解析后的规则列表:{}", JSON.toJSONString(ruleList));
		}
		// 存入缓存
		if (cacheAvailable && StringUtils.hasText(cacheKey)) {
			// The key embeds the request id, so the stored list is reused only by later calls
			// within the same request.
			cacheService.setCache(null, cacheKey, ruleList, userRuleCacheTime);
			logger.debug("set user rule cache ,cacheKey:{}", cacheKey);
		}
		return ruleList;
	}

	/**
	 * 加载缓存中的数据权限规则
	 * @param cacheKey
	 *            缓存key
	 */
	private List<String> loadFromCache(String cacheKey) {
		// 缓存服务可用，且key不为空时使用缓存规则
		if (cacheAvailable && StringUtils.hasText(cacheKey)) {
			List<String> cacheRuleList = cacheService.getCache(null, cacheKey, new TypeReference<List<String>>() {
			});
			if (null != cacheRuleList) {
				// Each hit resets the entry's expiry to userRuleCacheTime.
				cacheService.expire(null, cacheKey, userRuleCacheTime);
				if (logger.isDebugEnabled()) {
					logger.debug("use user rule cache ,cacheKey:{}, value:{}", cacheKey,
							JSON.toJSONString(cacheRuleList));
				}
				return cacheRuleList;
			}
		}
		return null;
	}

	/**
	 * 获取规则的缓存Key ,缓存Key: DataLimitRule:requestId:userId:rule:tableName
	 */
	private String getRuleCacheKey(Long userId, String tableName) {
		// With no request id the method returns null, which turns off both the cache read and the
		// cache write for this call; for request r1, user 7 and table t_order the key is
		// DataLimitRule:r1:7:rule:t_order.
		String requestId = ServiceContext.getContext().getRequestId();
		if (org.springframework.util.StringUtils.isEmpty(requestId)) {
			logger.warn("requestId is null, can not use rule cache");
			return null;
		}
		StringBuilder cacheKey = new StringBuilder("DataLimitRule:");
		cacheKey.append(requestId).append(":").append(userId).append(":").append("rule").append(":").append(tableName);
		return cacheKey.toString();

	}

	/**
	 * 解析权限规则得到sql条件，如 (
	 * MAIN_TABLE_ALIAS.organization_id_c LIKE '%,10001,%' AND channel_code_c IN
	 * ('0010','0050') OR
	 * MAIN_TABLE_ALIAS.creator = '%,10001,%' AND channel_code_c IN
	 * ('0010','0050','0080') )
	 *
	 * @param roleRule
	 *            规则ID串, 举例：
	 *            [FUN_STARTCHANNEL_SQL_COMPONENT.getChannelCodesByCurrentUserId
	 *            ()FUN_END OR creater = CURRENT_USER_ID] AND
	 *            [creater=CURRENT_USER_ID]
	 * @return 返回解析后得sql 返回格式：(类型A OR 类型B) OR (类型C)
	 */
	public String parserRoleRule(Class<?> eoClass, String roleRule) {

		// 解析组ID
		List<String> groupRules = new ArrayList<>();
		// The lazy group captures the text between each '[' and the next ']', e.g. "[a OR b] AND
		// [c]" gives "a OR b" and "c"; text outside brackets, AND included, is discarded, and a
		// rule without brackets yields no groups.
		String regex = "\\[(.*?)]";
		Pattern compile = Pattern.compile(regex);
		Matcher matcher = compile.matcher(roleRule);
		while (matcher.find()) {
			groupRules.add(matcher.group(1));
		}

		// 解析每组Rule
		List<String> list = new ArrayList<>();
		String funcResult;
		for (String group : groupRules) {
			funcResult = functionHandler.replaceFunctionWithValue(group);
			// A group that resolves exactly to the deny condition contributes nothing; if every
			// group is skipped, the method returns the deny condition.
			if ("MAIN_TABLE_ALIAS.id < 0".equals(funcResult)) {
				logger.warn("函数调用结果为空，忽略此分组条件： {}", group);
				continue;
			}
			// 当调用结果为空，且为OR条件时，忽略该条件
			list.add(parserGroupRule(eoClass, handleEmptyFuncResult(funcResult)));
		}
		if (list.isEmpty()) {
			return "MAIN_TABLE_ALIAS.id < 0";
		}
		// Groups are joined with OR whatever operator stood between the brackets.
		return mergeConditionToString("OR", list);
	}

	/**
	 * 处理函数调用结果为空的条件
	 * @param funcResult
	 */
	private String handleEmptyFuncResult(final String funcResult) {
		// The marker is the text FunctionHandler puts in place of a call that returned null or an
		// empty list.
		if (funcResult.contains("_emptyFuncResult")) {

			if (!funcResult.contains("OR")) {
				// 调用空函数，且不为OR条件时，则代表无权限
				return "MAIN_TABLE_ALIAS.id < 0";
			}
			// The split is on the plain substring OR, e.g. "a IN _emptyFuncResult OR b = 1" gives
			// two items; the first is dropped and " b = 1" is kept.
			String[] conditionItems = funcResult.split("OR");
			int emptyFunctionResultCount = 0;
			for (String item : conditionItems) {
				if (item.contains("_emptyFuncResult")) {
					emptyFunctionResultCount++;
				}
			}
			// If every OR item holds the marker, the group grants nothing and becomes the deny
			// condition.
			if (emptyFunctionResultCount == conditionItems.length) {
				logger.info("分组内所有条件都是函数调用，且调用结果都为空。");
				return "MAIN_TABLE_ALIAS.id < 0";
			}
			List<String> effectiveItems = new ArrayList<>();
			for (String item : conditionItems) {
				if (!item.contains("_emptyFuncResult")) {
					effectiveItems.add(item);
				} else {
					logger.info("函数调用结果为空,忽略该条件: {}。", item);
				}
			}

			return Joiner.on(" OR ").join(effectiveItems);

		}
		return funcResult;
	}

	/**
	 * OR合并多条规则
	 */
	public List<String> mergeRules(List<String> list) {
		// An empty input is returned unchanged; otherwise the result has exactly one element.
		if (list.isEmpty()) {
			return list;
		}
		List<String> result = new ArrayList<>();
		result.add(mergeConditionToString("OR", list));
		return result;
	}

	/**
	 * 解析单组权限规则得到sql条件 规则ID串规则: 1.OR是组内元素分隔符 2.规则ID之间为OR的关系
	 * @param roleRule
	 *            规则ID串, 举例：creater=CURRENT_USER_ID OR
	 *            [FUN_STARTCHANNEL_SQL_COMPONENT.getChannelCodesByCurrentUserId()FUN_END
	 *            OR creater = CURRENT_USER_ID]
	 */
	public String parserGroupRule(Class<?> eoClass, String roleRule) {

		// RuleResolver turns the group text into a list of conditions, which are then OR-joined
		// inside parentheses.
		List<String> strings = ruleResolver.resolve2Sql(eoClass, roleRule);
		return mergeConditionToString("OR", strings);

	}

	/**
	 * 合并条件为字符串条件，如： [MAIN_TABLE_ALIAS.creator = 'user123',
	 * MAIN_TABLE_ALIAS.id = '2']，合并后为：(MAIN_TABLE_ALIAS.creator = 'user123' OR
	 * MAIN_TABLE_ALIAS.id = '2')
	 */
	public String mergeConditionToString(String operator, List<String> conditions) {
		// Example: ("OR", [a, b]) gives " (a OR b )", one element gives " (a )", and an empty list
		// gives " ( )".
		return " (" + String.join(" " + operator + " ", conditions) + " )";
	}

}
