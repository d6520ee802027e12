/*
 * Resolves function calls written in data-permission rule text as FUN_START
 * bean.method(args)FUN_END and substitutes their results into the rule. replaceFunctionWithValue
 * replaces CURRENT_USER_ID with the request user id, and getFunctionMap parses each fragment into
 * a Function. replaceValueWithFunctionCall then either takes a cached result or calls
 * callFunction, which finds the Spring bean, picks a method by name and argument count, converts
 * the string arguments and invokes the method reflectively. convertResult2String turns the
 * getData() value of the returned object into a parenthesised SQL list, and an empty outcome
 * becomes the marker "_emptyFuncResult". setApplicationContext must have been called before any
 * rule containing a function is processed.
 */
package com.brasanor.huieryun.datalimit.utils;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * 数据权限函数处理类
 */
public class FunctionHandler implements ApplicationContextAware {

	private ApplicationContext applicationContext;

	private ICacheService cacheService;

	/**
	 * 缓存服务是否可用
	 */
	private boolean cacheAvailable;
	/**
	 * 函数调用结果缓存时间
	 */
	private Integer funcCacheTime;

	/**
	 * Leaves cacheAvailable false, so every function in every rule is called again.
	 */
	public FunctionHandler() {
	}

	/**
	 * Caching is on when cacheService is non-null; funcCacheTime is passed unchanged to setCache
	 * and expire.
	 */
	public FunctionHandler(ICacheService cacheService, Integer funcCacheTime) {
		this.cacheService = cacheService;
		this.funcCacheTime = funcCacheTime;
		this.cacheAvailable = null != cacheService;
	}

	/** logger */
	private static Logger logger = LoggerFactory.getLogger(FunctionHandler.class);

	/** 允许的参数类型set */
	private static Set<Class<?>> allowedTypeSet = new HashSet<>();

	static {
		// Only parameters of these wrapper types get a value in getParam, each built through its
		// String constructor; parameters of other types receive null.
		allowedTypeSet.add(Integer.class);
		allowedTypeSet.add(Long.class);
		allowedTypeSet.add(Float.class);
		allowedTypeSet.add(Double.class);
		allowedTypeSet.add(String.class);
	}

	public String replaceFunctionWithValue(final String dataLimitStr) {

		// Text without a function marker is returned unchanged, with CURRENT_USER_ID still in it.
		if (!dataLimitStr.contains("FUN_START")) {
			return dataLimitStr;
		}

		Long userId = ServiceContext.getContext().getRequestUserId();
		// The user id is substituted before parsing so it can appear in function arguments, which
		// means the map keys contain the id; replaceValueWithFunctionCall substitutes it again so
		// the keys can be found. A null user id becomes the text "null".
		String rule = dataLimitStr.replace("CURRENT_USER_ID", String.valueOf(userId));

		// 解析函数
		Map<String, Function> functionMap = getFunctionMap(rule);

		// 替换函数
		String result = replaceValueWithFunctionCall(dataLimitStr, functionMap);

		logger.debug("替换函数结果后的规则:{}", result);

		return result;
	}

	/**
	 * 用value替换函数
	 */
	private String replaceValueWithFunctionCall(final String dataLimitStr, Map<String, Function> functionMap) {

		if (CollectionUtils.isEmpty(functionMap)) {
			return null;
		}
		// 替换所有规则中的 CURRENT_USER_ID
		Long userId = ServiceContext.getContext().getRequestUserId();
		String rule = dataLimitStr.replace("CURRENT_USER_ID", String.valueOf(userId));

		Set<Map.Entry<String, Function>> entrySet = functionMap.entrySet();

		for (Map.Entry<String, Function> entry : entrySet) {
			// 1.若该函数的调用结果存在缓存，使用缓存中的调用结果
			String funcCacheKey = getFuncCacheKey(userId, entry.getValue());
			// A cached value is used only if it has text; the marker counts as text, so a call
			// that returned nothing is not repeated within the request.
			if (cacheAvailable && StringUtils.hasText(funcCacheKey)) {
				String cachedCallResult = cacheService.getCache(null, funcCacheKey, String.class);
				if (StringUtils.hasText(cachedCallResult)) {
					// 在使用函数调用缓存时，设置过期时间
					cacheService.expire(null, funcCacheKey, funcCacheTime);
					logger.debug("use func call Cache, cacheKey:{}", funcCacheKey);
					// String.replace swaps every occurrence of the fragment, so a function used
					// several times in one rule is resolved once.
					rule = rule.replace(entry.getKey(), cachedCallResult);
					continue;
				}
			}
			// 2.若该函数的结果不存在缓存，则进行函数调用，并把调用结果放入缓存
			Object callResult = callFunction(entry.getValue());
			// A null return is replaced by the bare marker, without parentheses, which
			// handleEmptyFuncResult in DataLimitRuleHandler later detects.
			String result = "_emptyFuncResult";
			if (null != callResult) {
				result = convertResult2String(callResult);
			}
			if (cacheAvailable && StringUtils.hasText(funcCacheKey)) {
				cacheService.setCache(null, funcCacheKey, result, funcCacheTime);
			}
			rule = rule.replace(entry.getKey(), result);
		}
		return rule;
	}

	/**
	 * 获取函数调用结果的缓存Key. 缓存Key格式 DataLimitRule:requestId:userid:func:function.getBeanName():function.getMethod():paramlist
	 */
	private String getFuncCacheKey(Long userId, Function function) {
		// Keys are scoped to the request id and the user; for request r1, user 7, bean svc, method
		// getIds and arguments A and B the key is DataLimitRule:r1:7:func:svc:getIds-A-B. With no
		// request id the method returns null, which turns off caching for that function.
		String requestId = ServiceContext.getContext().getRequestId();
		if (StringUtils.isEmpty(requestId)) {
			logger.warn("requestId is null, can not use func cache");
			return null;
		}
		StringBuilder sb = new StringBuilder("DataLimitRule:");
		sb.append(requestId).append(":").append(userId).append(":").append("func").append(":")
				.append(function.getBeanName()).append(":").append(function.getMethod());

		List<String> paramList = function.getParamList();
		if (!CollectionUtils.isEmpty(paramList)) {
			for (String param : paramList) {
				sb.append("-");
				sb.append(param);
			}
		}
		return sb.toString();
	}


	/**
	 * 调用方法
	 */
	private Object callFunction(Function function) {
		// 获取对象
		Object object = getBeanByName(function.getBeanName());
		// If no bean matches under any tried name, the BeansException from the last lookup
		// propagates to the caller.
		Class<?> clz = object.getClass();

		// 获取方法
		Method method = getMethod(function, clz.getDeclaredMethods());
		if (null == method) {
			throw new IllegalStateException("找不到函数：" + function.getBeanName() + "." + function.getMethod()
					+ ",请确认函数是否在该类中定义，如果是用户中心通用函数，请检查用户中心jar包版本！");
		}
		// This lets private and package-private methods be invoked as well.
		method.setAccessible(true);
		Object[] params = getParam(method.getParameterTypes(), function.getParamList());
		// ReflectionUtils.invokeMethod rethrows failures of the invoked method as unchecked
		// exceptions.
		return ReflectionUtils.invokeMethod(method, object, params);
	}

	private Object getBeanByName(String beanName) {
		Object object ;
		try {
			// Lookup order for "com.x.IFooService": the full text first, then "iFooService", then
			// "fooService", which is made by dropping the first letter and lowercasing the next.
			object = applicationContext.getBean(beanName);
		} catch (BeansException e) {
			// 如果获取失败了，那就取最后一个点之后的类名，首字母改成小写后再试一下
			beanName =  beanName.substring(beanName.lastIndexOf(".") + 1);
			beanName = beanName.substring(0, 1).toLowerCase() + beanName.substring(1);
			try {
				object = applicationContext.getBean(beanName);
			} catch (BeansException be) {
				// 如果还是失败，那就去掉第一个字母，并把剩下的首字母改成小写后再试一下
				beanName = beanName.substring(1).substring(0, 1).toLowerCase() + beanName.substring(2);
				// A failure here is not caught.
				object = applicationContext.getBean(beanName);
			}
		}
		return object;
	}

	private Method getMethod(Function function, Method[] methods) {
		for (Method m : methods) {
			// Only methods declared on the bean's runtime class are searched, and the first one
			// with the same name and argument count wins; overloads of equal arity are not told
			// apart by parameter type.
			if (m.getName().equals(function.getMethod()) && m.getParameterCount() == function.getParamList().size()) {
				return m;
			}
		}
		return null;
	}

	/**
	 * 调用函数后，将函数的返回转换为字符串，如：(1,2,3)
	 */
	private String convertResult2String(Object object) {

		Object resultDataObject;
		// 获取返回对象中的data数据
		try {
			Method getDataMethod;
			// The result object must expose a public no-argument getData method; if it does not,
			// or the call fails, the error is logged and null is returned.
			getDataMethod = object.getClass().getMethod("getData");
			resultDataObject = getDataMethod.invoke(object);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			logger.error(e.getMessage(), e);
			return null;
		}

		StringBuilder valueBuilder = new StringBuilder();
		String result;
		// Example: [1, 2, 3] gives "(1,2,3)", ["a", "b'c"] gives "('a','b''c')", a scalar 5 gives
		// "(5)", and an empty list gives the marker without parentheses.
		if (resultDataObject instanceof List) {
			if (((List) resultDataObject).size() == 0) {
				return "_emptyFuncResult";
			}
			// 在元素为字符串类型时，需要把"1,2"转换为"'1','2'"
			// 假定同一集合中的元素类型是统一的，取第一个元素的类型，判断是否为数值类型
			boolean isNumeric;
			Object item = ((List) resultDataObject).get(0);
			// Only the first element decides quoting for the whole list; a first element of any
			// other type raises IllegalArgumentException, as does a null data value through the
			// final else branch.
			if (item instanceof Integer || item instanceof Long || item instanceof Float || item instanceof Double) {
				isNumeric = true;
			} else if (item instanceof String) {
				isNumeric = false;
			} else {
				throw new IllegalArgumentException("");
			}

			List<Object> list = (List<Object>) resultDataObject;
			// 把集合中的数据转换为"1,2,3,"
			for (Object obj : list) {
				if (isNumeric) {
					valueBuilder.append(obj).append(",");
				} else {
					// 单引号转义，避免拼接SQL时被注入
					valueBuilder.append("'").append(String.valueOf(obj).replace("'", "''")).append("',");
				}
			}
			// 删除最后一个逗号
			result = valueBuilder.substring(0, valueBuilder.length() - 1);
		} else if (resultDataObject instanceof Integer || resultDataObject instanceof Long
				|| resultDataObject instanceof Float || resultDataObject instanceof Double
				|| resultDataObject instanceof String) {
			result = resultDataObject.toString();
		} else {
			throw new IllegalArgumentException();
		}
		result = "(" + result + ")";

		logger.debug("解析后的函数调用结果:{}", result);

		return result;
	}

	/**
	 * 解析dataLimitStr中的函数，并将其放入到函数map中
	 * @param dataLimitStr
	 *            数据权限规则
	 */
	private Map<String, Function> getFunctionMap(final String dataLimitStr) {
		Map<String, Function> functionMap = new HashMap<>(32);
		String allRule = dataLimitStr;
		// Each pass takes the first FUN_START and the first FUN_END and keys the map by the whole
		// fragment, both markers included. It then removes that fragment with replaceFirst, so the
		// loop ends once no marker remains, and identical fragments share one entry.
		while (allRule.contains("FUN_START")) {
			int fragmentStartIndex = allRule.indexOf("FUN_START");
			int fragmentEndIndex = allRule.indexOf("FUN_END") + "FUN_END".length();
			if (fragmentStartIndex > -1 && fragmentEndIndex > -1) {
				String funcFragmentStr = allRule.substring(fragmentStartIndex, fragmentEndIndex);
				// Example: "FUN_START svc.getIds(A, B)FUN_END" gives the function text
				// "svc.getIds(A, B)".
				String funcStr = funcFragmentStr.substring("FUN_START".length(), funcFragmentStr.indexOf("FUN_END"))
						.trim();
				functionMap.put(funcFragmentStr, getFunc(funcStr));
				allRule = allRule.replaceFirst("FUN_START(.*?)FUN_END", "");
			}
		}
		return functionMap;
	}

	private Function getFunc(String funcStr) {
		// 获取方法所在的Bean的名称
		// 支持两种格式 1.简单bean名称，如dataLimitService 2.全类名，如 org.xxx.DataLimitService
		int dotIndex = funcStr.lastIndexOf(".");
		// Everything before the last dot becomes the bean name, so "org.x.Svc.getIds(A)" gives the
		// bean "org.x.Svc" and the method "getIds".
		String beanName = funcStr.substring(0, dotIndex);

		// 获取方法名
		String method = funcStr.substring(dotIndex + 1, funcStr.indexOf("("));

		// 获取方法参数
		// 不支持 null 字符串,请使用 ""代替 null
		// 不支持 参数中存在 "(" 或 ")",如果请使用其他中文括号
		String paramStr = funcStr.substring(funcStr.indexOf("(") + 1, funcStr.indexOf(")"));
		// 格式化参数串
		paramStr = paramStr.replaceAll("\\s*", "");

		// 把参数放入到参数列表中
		List<String> paramList;
		// Whitespace was already stripped, so "A, B" yields ["A", "B"]; empty parentheses yield an
		// empty list, which getMethod matches only against zero-argument methods.
		if (!StringUtils.isEmpty(paramStr)) {
			// 逗号分割的参数列表
			paramList = Arrays.asList(paramStr.split(","));
		} else {
			paramList = Lists.newArrayList();
		}
		logger.debug("发现函数规则,开始调用函数：{}.{}", beanName, method);
		return new Function(beanName, method, paramList);
	}

	/**
	 * 获取参数转为参数定义的类型
	 * @param parameterTypes
	 *            参数类型(数组)
	 * @param paramList
	 *            值列表
	 */
	private Object[] getParam(Class<?>[] parameterTypes, List<String> paramList) {
		// A zero-argument method gets null, which the reflective call treats as no arguments.
		if (parameterTypes == null || parameterTypes.length == 0) {
			return null;
		}

		Object[] realParam = new Object[parameterTypes.length];
		try {
			for (int i = 0; i < parameterTypes.length; i++) {
				if (allowedTypeSet.contains(parameterTypes[i])) {
					// Arguments are matched to parameter types by position, e.g. "42" for a Long
					// parameter becomes Long 42. A non-numeric string for a number type fails in
					// the constructor, is logged, and leaves that slot and all later slots null.
					Object object = Class.forName(parameterTypes[i].getName());
					Class<?>[] constructParam = {String.class};
					Constructor constructor = ((Class) object).getConstructor(constructParam);
					realParam[i] = constructor.newInstance(paramList.get(i));
				}
			}
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException
				| InstantiationException e) {
			logger.error(e.getMessage(), e);
		}
		return realParam;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Spring calls this for a bean defined in its context; an instance created any other way
		// needs this call before callFunction can look up beans.
		this.applicationContext = applicationContext;
	}

	/**
	 * Parsed form of one function fragment; paramList holds the raw argument strings before type
	 * conversion.
	 */
	static class Function {
		// 函数所在的bean名称
		private String beanName;
		// 方法名称
		private String method;
		// 参数，如 {"YKAPP_TEST","MAC_APP"}
		private List<String> paramList;

		Function(String beanName, String method, List<String> paramList) {
			this.beanName = beanName;
			this.method = method;
			this.paramList = paramList;
		}

		String getBeanName() {
			return beanName;
		}

		void setBeanName(String beanName) {
			this.beanName = beanName;
		}

		String getMethod() {
			return method;
		}

		void setMethod(String method) {
			this.method = method;
		}

		public List<String> getParamList() {
			return paramList;
		}

		public void setParamList(List<String> paramList) {
			this.paramList = paramList;
		}
	}

}
