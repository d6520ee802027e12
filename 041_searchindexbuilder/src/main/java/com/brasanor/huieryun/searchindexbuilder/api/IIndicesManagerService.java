package com.brasanor.huieryun.searchindexbuilder.api;

import com.brasanor.rest.RestResponse;

import java.util.Map;

/**
 * Indices 管理服务
 * 
 */
public interface IIndicesManagerService {
	
	/**
	 * getAllIndices
	 * 
	 * @return 返回由SearchIndexBuilderService初始化的indices
	 */
	public RestResponse<String> getAllIndices();
	
	/**
	 * 更新异常索引
	 * 
	 * @return
	 */
	public RestResponse<?> fixExceptionIndices(String aliasesName);
	
	/**
	 * 创建ALL indices的方法
	 * @return 
	 */
	public RestResponse<String> buildAllIndices();
	
	/**
	 * 创建ALL indices的方法
	 * @param params 可能有分库节点分表名称等影响索引的参数
	 * @return 
	 */
	public RestResponse<String> buildAllIndices(Map<String, ?> params);
	
	/**
	 * 创建indices的方法
	 * @param aliasesName 必填
	 * @return 
	 */
	public RestResponse<String> buildIndices(String aliasesName);
	
	/**
	 * 创建indices的方法
	 * @param aliasesName 必填
	 * @param params 可能有分库节点分表名称等影响索引的参数
	 * @return 
	 */
	public RestResponse<String> buildIndices(String aliasesName, Map<String, ?> params);
	
	
	
}
