package com.brasanor.huieryun.opensearch.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 *  过滤字段和查询字段抽象类
 *
 *
 */
@ApiModel(value="CommonFiledVo", description="过滤字段和查询字段抽象类")
public abstract class CommonFiledVo {

	/**
	 * 字段名
	 */
    @ApiModelProperty("字段名（包含参与分词字段）或者聚合时别名")
    @JsonInclude(JsonInclude.Include.NON_NULL)
	protected String fieldName;

	/**
	 * 字段名（如为分词字段，取其不分词字段名,默认字段名+.keyword）
	 */
    @ApiModelProperty("字段名（如为分词字段，取其不分词字段名,默认字段名+.keyword）")
    @JsonIgnore
	protected String fieldMetaName;

	/**
	 * 嵌套字段名
	 */
	@ApiModelProperty("嵌套字段名")
	@JsonIgnore
	protected String nestedFieldName;

    /**
     * 是否嵌套类型
     */
	@ApiModelProperty("是否嵌套类型")
    @JsonIgnore
    protected boolean nestedType;

    /**
	 * 参加聚合二级字段名或者聚合时别名
	 */
    @ApiModelProperty("参加聚合二级字段名或者聚合时别名")
    @JsonInclude(JsonInclude.Include.NON_NULL)
	protected String subFieldName;

	/**
	 * 参加聚合二级字段名（如为分词字段，取其不分词字段名,默认字段名+.keyword）
	 */
    @ApiModelProperty("参加聚合二级字段名（如为分词字段，取其不分词字段名,默认字段名+.keyword）")
    @JsonIgnore
	protected String subFieldMetaName;
    
    /**
     * 字段未找到
     */
    @ApiModelProperty("字段未找到")
    @JsonIgnore
    protected boolean notFoundField = false;


	/**
	 * @return the fieldName
	 */
	public final String getFieldName() {
		// Only fieldName and subFieldName are written to JSON, and only when non-null. The meta
		// names, nestedFieldName, nestedType and notFoundField are @JsonIgnore and do not survive
		// a JSON round trip.
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public final void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the fieldMetaName
	 */
	public final String getFieldMetaName() {
		// Nothing here derives this from fieldName, for example by adding ".keyword". It has to be
		// set separately.
		return fieldMetaName;
	}

	/**
	 * @param fieldMetaName the fieldMetaName to set
	 */
	public final void setFieldMetaName(String fieldMetaName) {
		// Setting fieldName does not update this value, and setting this does not update
		// fieldName.
		this.fieldMetaName = fieldMetaName;
	}

	/**
	 * @return the nestedFieldName
	 */
	public final String getNestedFieldName() {
		return nestedFieldName;
	}

	/**
	 * @param nestedFieldName the nestedFieldName to set
	 */
	public final void setNestedFieldName(String nestedFieldName) {
		this.nestedFieldName = nestedFieldName;
	}

	/**
	 * @return the subFieldName
	 */
	public final String getSubFieldName() {
		return subFieldName;
	}

	/**
	 * @param subFieldName the subFieldName to set
	 */
	public final void setSubFieldName(String subFieldName) {
		this.subFieldName = subFieldName;
	}

	/**
	 * @return the subFieldMetaName
	 */
	public final String getSubFieldMetaName() {
		return subFieldMetaName;
	}

	/**
	 * @param subFieldMetaName the subFieldMetaName to set
	 */
	public final void setSubFieldMetaName(String subFieldMetaName) {
		// Like fieldMetaName, this is independent of subFieldName and must be kept in step by the
		// caller.
		this.subFieldMetaName = subFieldMetaName;
	}

	/**
	 * @return the nestedType
	 */
	public final boolean isNestedType() {
		// nestedType and nestedFieldName are set independently; nothing here keeps them
		// consistent.
		return nestedType;
	}

	/**
	 * @param nestedType the nestedType to set
	 */
	public final void setNestedType(boolean nestedType) {
		this.nestedType = nestedType;
	}

	/**
	 * @return the notFoundField
	 */
	public final boolean isNotFoundField() {
		// Defaults to false and is never serialized, so it only exists on the in-memory object.
		return notFoundField;
	}

	/**
	 * @param notFoundField the notFoundField to set
	 */
	public final void setNotFoundField(boolean notFoundField) {
		this.notFoundField = notFoundField;
	}
}
