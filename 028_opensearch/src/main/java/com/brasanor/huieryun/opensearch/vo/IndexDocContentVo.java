/*
 * Carries one indexed document: its id, routing key, parent document id, and its content as a map
 * from field name to value. The two getDocValue overloads turn that map into a typed object. Each
 * serializes the map to JSON with JacksonUtil and reads it back as the requested type, either by
 * TypeReference for generic targets or by Class for plain ones. Both return null when the map is
 * null or empty, so callers cannot tell a missing document body from an empty one.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.util.JacksonUtil;
import com.brasanor.vo.BaseVo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Map;

/**
 *
 * 索引文档内容
 *
 *
 */
@ApiModel(value = "IndexDocVo", description = "索引文档内容")
public class IndexDocContentVo extends BaseVo {

	protected static final long serialVersionUID = -8036285690089741370L;

	/**
	 * 索引id
	 */
	@ApiModelProperty("索引Id")
	protected String indexId;

    /**
     * 路由键
     */
	@ApiModelProperty("路由键")
    protected String routing;

    /**
     * 父文档ID
     */
	@ApiModelProperty("父文档ID")
    protected String parent;

	/**
	 * 索引文档结果集
	 */
	@ApiModelProperty("索引文档结果集")
	protected Map<String, Object> docValueMap;

	/**
	 * @return the indexId
	 */
	public final String getIndexId() {
		return indexId;
	}

	/**
	 * @param indexId the indexId to set
	 */
	public final void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	/**
	 * @return the routing
	 */
	public final String getRouting() {
		return routing;
	}

	/**
	 * @param routing the routing to set
	 */
	public final void setRouting(String routing) {
		this.routing = routing;
	}

	/**
	 * @return the parent
	 */
	public final String getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public final void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * @return the docValueMap
	 */
	public final Map<String, Object> getDocValueMap() {
		return docValueMap;
	}

	/**
	 * @param docValueMap the docValueMap to set
	 */
	public final void setDocValueMap(Map<String, Object> docValueMap) {
		this.docValueMap = docValueMap;
	}

	/**
	 * 将文档内容转换为指定类型对象，文档内容为空时返回null
	 */
	@ApiOperation(value = "按指定数据行转换器进行数据转换为指定对象（须跟文档JSON结构匹配对象）", response = java.lang.Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "valueTypeRef", value = "类型转换器", required = true, dataType = "TypeReference<T>") })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "T 对象"), })
	@JsonIgnore
	public final <T> T getDocValue(TypeReference<T> valueTypeRef) {
		// An empty map is treated like no content, giving null rather than an object whose fields
		// are all defaults.
		if (docValueMap == null || docValueMap.isEmpty()) {
			return null;
		}
		// Going through JSON text lets nested maps and lists in the content become the typed
		// members that valueTypeRef describes, such as a List<Foo> whose elements are built from
		// inner maps.
		return JacksonUtil.readValue(JacksonUtil.toJson(docValueMap), valueTypeRef);
	}

	/**
	 * 将文档内容转换为指定类型对象，文档内容为空时返回null
	 */
	@ApiOperation(value = "按指定数据行转换器进行数据转换为指定对象（须跟文档JSON结构匹配对象）", response = java.lang.Object.class)
	@ApiImplicitParams(value = { @ApiImplicitParam(name = "valueTypeRef", value = "类型转换器", required = true, dataType = "Class<T>") })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "T 对象"), })
	@JsonIgnore
	public final <T> T getDocValue(Class<T> valueType) {
		if (docValueMap == null || docValueMap.isEmpty()) {
			return null;
		}
		// Same JSON round trip as the TypeReference overload. A Class cannot carry generic
		// parameters, so a target such as List<Foo> needs the other overload to get typed
		// elements.
		return JacksonUtil.readValue(JacksonUtil.toJson(docValueMap), valueType);
	}
}
