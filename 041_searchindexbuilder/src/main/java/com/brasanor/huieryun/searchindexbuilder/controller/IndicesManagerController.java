/*
 * Exposes GET endpoints under /indices that list indices, rebuild all indices or a single alias,
 * and repair failed indices. Each endpoint hands off to the injected IIndicesManagerService and
 * returns its RestResponse unchanged. The controller is registered only when ItemIndexCondition
 * matches, so it is absent when app.name is "logshipper".
 */
package com.brasanor.huieryun.searchindexbuilder.controller;

import com.brasanor.huieryun.searchindexbuilder.api.IIndicesManagerService;
import com.brasanor.huieryun.searchindexbuilder.config.ItemIndexCondition;
import com.brasanor.rest.RestResponse;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * Indices (Database)服务处理器 - 与命名空间【/indices】相对应
 * </pre>
 * 
 *
 */
@RestController
@RequestMapping("/indices")
@Conditional(ItemIndexCondition.class)
public class IndicesManagerController {
	@Autowired
	private IIndicesManagerService indicesManagerService;

	/**
	 * 查询所有 Indices
	 * 
	 * @return
	 */
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public RestResponse<String> getAllIndices() {
		return this.indicesManagerService.getAllIndices();
	}
	
	/**
	 * <pre>
	 * 手动建立或根据条件建立indices的方法
	 * </pre>
	 * 
	 * @param params 手动更新&根据条件重建indices参数
	 * @return
	 */
	@RequestMapping(value = "/buildall", method = RequestMethod.GET)
	public RestResponse<String> buildAllIndices(@RequestParam(required = false) Map<String, ?> params){
		// An unnamed Map request parameter binds every query parameter, so a bare
		// /indices/buildall gives an empty map and takes the no-argument overload.
		// /indices/buildall?node=g1 takes the params overload.
		if (null == params || params.isEmpty()) {
			return this.indicesManagerService.buildAllIndices();
		}
		return this.indicesManagerService.buildAllIndices(params);
	}
	
	/**
	 * <pre>
	 * 手动指定建立或根据条件指定建立index的方法
	 * </pre>
	 * 
	 * @param aliasesName 索引别名，可以视为本次要更新或新建的索引名,增量重建indices可能需要
     * @param params 手动更新&根据条件重建indices参数，可能有分库节点分表名称等影响索引的参数
	 * @return
	 */
	@RequestMapping(value = "/build", method = RequestMethod.GET)
	public RestResponse<String> buildIndices(@RequestParam(value = "aliasesName", required = true) String aliasesName, 
			@RequestParam(required = false) Map<String, ?> params){
		// This map also receives aliasesName, because it binds every query parameter. So it holds
		// at least that entry whenever a request reaches this point.
		if (null == params || params.isEmpty()) {
			return this.indicesManagerService.buildIndices(aliasesName);
		}
		return this.indicesManagerService.buildIndices(aliasesName, params);
	}
	
	/**
	 * 更新异常索引
	 * 
	 * @return
	 */
	@RequestMapping(value = "/fixerror", method = RequestMethod.GET)
	public RestResponse<?> fixExceptionIndices(@RequestParam(value = "aliasesName", required = true) String aliasesName) {
		// required=true makes Spring reject a request without aliasesName before this method runs.
		return this.indicesManagerService.fixExceptionIndices(aliasesName);
	}
	
}
