/*
 * Shared base for search request objects, holding index, type, routing and page size. Accessors
 * are final, so subclasses can read and set these fields but not change how that works.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.vo.BaseVo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 搜索对象的公共部分：索引、类型、路由键、每页行数
 */
public abstract class SearchBaseVo extends BaseVo {

	protected static final long serialVersionUID = 1L;

	@ApiModelProperty("索引文档名称")
	protected String indexName;

	@ApiModelProperty("索引文档类型名称")
	protected String typeName;

	@ApiModelProperty("路由键")
	protected String routing;

	/**
	 * Defaults to 10 rows when the caller does not set a page size.
	 */
	@ApiModelProperty(value = "索引文档每页行数", dataType = "int")
	protected int pageSize = 10;

	/**
	 * Final so subclasses cannot change how these common fields are read or written.
	 */
	public final String getIndexName() {
		return indexName;
	}

	public final void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public final String getRouting() {
		return routing;
	}

	public final void setRouting(String routing) {
		this.routing = routing;
	}

	public final int getPageSize() {
		return pageSize;
	}

	public final void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
