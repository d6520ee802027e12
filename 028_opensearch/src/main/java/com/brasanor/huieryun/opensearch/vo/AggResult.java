/*
 * Holds the outcome of one aggregation: the field it grouped on, its aggregation type, and the
 * list of bucket items, each of which may carry nested sub-aggregations. The helper methods read
 * that tree without changing it. getFieldValues() flattens the bucket values into an array.
 * getFieldValues(String) first asks isExistsFieldValues whether a sub-aggregation of the requested
 * name exists. It then builds a map from each bucket value to the values of that bucket's
 * sub-aggregation.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	聚合结果
 *
 *
 */
@ApiModel(value="AggResult", description="聚合结果")
public class AggResult {

	/**
	 * 聚合字段名称
	 */
	@ApiModelProperty("聚合字段名称")
	protected String fieldName;

	/**
	 * 聚合类型
	 */
	@ApiModelProperty("聚合类型")
	protected AggFieldVo.AggType aggType;

	/**
	 * 聚合结果条目集合
	 */
	@ApiModelProperty("聚合结果条目集合")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<AggResultItem> aggResultItems;

	/**
	 * @return the aggType
	 */
	public final AggFieldVo.AggType getAggType() {
		return aggType;
	}

	/**
	 * @param aggType the aggType to set
	 */
	public final void setAggType(AggFieldVo.AggType aggType) {
		this.aggType = aggType;
	}

	/**
	 * @return the fieldName
	 */
	public final String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public final void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the aggResultItems
	 */
	public final List<AggResultItem> getAggResultItems() {
		return aggResultItems;
	}

	/**
	 * @param aggResultItems the aggResultItems to set
	 */
	public final void setAggResultItems(List<AggResultItem> aggResultItems) {
		this.aggResultItems = aggResultItems;
	}

	/**
	 *	 获取聚合结果条目集合值
	 */
	@JsonIgnore
	public final String[] getFieldValues() {
		if(aggResultItems != null && !aggResultItems.isEmpty()) {
			List<String> list = new ArrayList<String>(aggResultItems.size());
			for(int i=0; i< aggResultItems.size(); i++) {
				// Buckets whose doc count is null or zero are skipped. For example, buckets A(3),
				// B(0) and C(null) give just ["A"], so the array can be empty even when the item
				// list is not.
				if(aggResultItems.get(i).getDocCount() != null && aggResultItems.get(i).getDocCount() > 0) {
					list.add(aggResultItems.get(i).getFieldValue());
				}
			}
			String[] fieldValues = new String[list.size()];
			return list.toArray(fieldValues);
		}else {
			// Null rather than an empty array when the item list is null or empty; callers must
			// check for it.
			return null;
		}
	}

	/**
	 * 验证是否存在子聚合
	 *
	 * @param subFieldName
	 *            子聚合字段名
	 */
	public final boolean isExistsFieldValues(String subFieldName) {
		if(aggResultItems == null || aggResultItems.isEmpty()) {
			return false;
		}
		// Only the first item's first sub-aggregation is checked, and its name is taken to stand
		// for every item.
		AggResult subAggResult = aggResultItems.get(0).getSubAggResult();
		if(subAggResult == null) {
			return false;
		}
		return subAggResult.fieldName.equals(subFieldName);
	}

	/**
	 * 获取嵌套子聚合结果值集合
	 * @param subFieldName 子聚合字段名称
	 */
	@JsonIgnore
	public final Map<String,List<String>> getFieldValues(String subFieldName){
		// Null, not an empty map, when there are no items or no sub-aggregation with this name.
		if(!isExistsFieldValues(subFieldName)) {
			return null;
		}
		Map<String,List<String>> fieldValues = new HashMap<String,List<String>>(aggResultItems.size());
		for(AggResultItem aggResultItem : aggResultItems) {
			String[] subFieldValues = aggResultItem.getSubAggResult().getFieldValues();
			// A bucket whose sub-aggregation yields null is left out of the map. Because
			// HashMap.put replaces, a repeated bucket value keeps only the last bucket's list.
			if(subFieldValues != null) {
				fieldValues.put(aggResultItem.getFieldValue(), Arrays.asList(subFieldValues));
			}
		}
		return fieldValues;
	}

}
