package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.api.RowMapper;
import com.brasanor.util.JacksonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 	聚合结果条目
 *
 *
 */
@ApiModel(value="AggResultItem", description="聚合结果条目")
public class AggResultItem {

	/**
	 * 聚合字段值
	 */
	@ApiModelProperty("聚合字段值")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String fieldValue;

	/**
	 * 相关文档数量
	 */
	@ApiModelProperty("相关文档数量")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected Long docCount;

	/**
	 * 最小值
	 */
	@ApiModelProperty("最小值")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected Double minValue;

	/**
	 * 最大值
	 */
	@ApiModelProperty("最大值")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected Double maxValue;

	/**
	 * 平均值
	 */
	@ApiModelProperty("平均值")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected Double avgValue;

	/**
	 * 求和
	 */
	@ApiModelProperty("求和")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected Double sumValue;

	/**
	 * 子聚合结果集合
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<AggResult> subAggResults;

	/**
	 * 文档内容
	 */
	@ApiModelProperty("文档内容")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected Map<String, Object> docValue;

	/**
	 * @return the fieldValue
	 */
	public final String getFieldValue() {
		return fieldValue;
	}

	/**
	 * @param fieldValue the fieldValue to set
	 */
	public final void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	/**
	 * @return the minValue
	 */
	public final Double getMinValue() {
		return minValue;
	}

	/**
	 * @param minValue the minValue to set
	 */
	public final void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	/**
	 * @return the maxValue
	 */
	public final Double getMaxValue() {
		return maxValue;
	}

	/**
	 * @param maxValue the maxValue to set
	 */
	public final void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * @return the avgValue
	 */
	public final Double getAvgValue() {
		return avgValue;
	}

	/**
	 * @param avgValue the avgValue to set
	 */
	public final void setAvgValue(Double avgValue) {
		this.avgValue = avgValue;
	}

	/**
	 * @return the sumValue
	 */
	public final Double getSumValue() {
		return sumValue;
	}

	/**
	 * @param sumValue the sumValue to set
	 */
	public final void setSumValue(Double sumValue) {
		this.sumValue = sumValue;
	}

	/**
	 * @return the docCount
	 */
	public final Long getDocCount() {
		return docCount;
	}

	/**
	 * @param docCount the docCount to set
	 */
	public final void setDocCount(Long docCount) {
		this.docCount = docCount;
	}

	/**
	 * @return the first sub aggregation result, or null if there is none
	 */
	public final AggResult getSubAggResult() {
		// Only the first sub-aggregation is exposed here; getSubAggResults returns them all.
		if(subAggResults != null && subAggResults.size() > 0) {
			return subAggResults.get(0);
		}
		return null;
	}

	/**
	 * @param subAggResult the subAggResult to add
	 */
	public final void setSubAggResult(AggResult subAggResult) {
		// This appends rather than replaces. Calling it twice keeps both results, and
		// getSubAggResult still returns the first one. The list is created on first use.
		if(subAggResults == null) {
			subAggResults = new ArrayList<>(5);
		}
		subAggResults.add(subAggResult);
	}

	/**
	 * Returns the held list itself, so changes through it alter this item.
	 */
	public List<AggResult> getSubAggResults() {
		return subAggResults;
	}

	public void setSubAggResults(List<AggResult> subAggResults) {
		this.subAggResults = subAggResults;
	}

	/**
	 * @return the docValue
	 */
	public Map<String, Object> getDocValue() {
		return docValue;
	}

	/**
	 * @param docValue the docValue to set
	 */
	public void setDocValue(Map<String, Object> docValue) {
		this.docValue = docValue;
	}

	/**
	 * 按指定数据行转换器进行数据转换为指定对象
	 */
	@ApiOperation(value = "按指定数据行转换器进行数据转换为指定对象", response = java.util.List.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "rowMapper", value = "类型转换器", required = true, dataType = "RowMapper<T>"), })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "T 对象列表"), })
	@JsonIgnore
	public final <T> T getDocValues(RowMapper<T> rowMapper) {
		// Without document content the mapper is never called and null is returned. An empty map
		// is still passed to the mapper.
		if (this.docValue == null) {
			return null;
		}
		T obj = rowMapper.mapRow(this.docValue);
		return obj;
	}

	/**
	 * 按指定数据行转换器进行数据转换为指定对象列表（须跟文档JSON结构匹配对象）
	 */
	@ApiOperation(value = "按指定数据行转换器进行数据转换为指定对象列表（须跟文档JSON结构匹配对象）", response = java.util.List.class)
	@ApiImplicitParams(value = { @ApiImplicitParam(name = "valueTypeRef", value = "类型转换器", required = true, dataType = "TypeReference<T>") })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "T 对象"), })
	@JsonIgnore
	public final <T> T getDocValues(TypeReference<T> valueTypeRef) {
		if (this.docValue == null) {
			return null;
		}
		// Converts by writing docValue to JSON and reading it back as T, so T's properties must
		// match the document's JSON keys. Unlike this check, IndexDocContentVo also returns null
		// for an empty map; here an empty map is still converted.
		return JacksonUtil.readValue(JacksonUtil.toJson(this.docValue), valueTypeRef);
	}

}
