package com.brasanor.huieryun.opensearch.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 
 * <strong>实现功能:</strong>
 * <p>按区间聚合的区间段</p>
 *
 */
@ApiModel(value = "RangeVo", description = "按区间聚合的区间段")
public class RangeVo {

	/**
	 * 起始值
	 */
	@ApiModelProperty("起始值")
	protected double fromValue;

	/**
	 * 终值
	 */
	@ApiModelProperty("终值")
	protected Double toValue;

	/**
	 * <p>按区间聚合的区间段构造方法</p>
	 * @param fromValue 起始值
	 * @param toValue 终值
	 */
	protected RangeVo(double fromValue, double toValue) {
		// toValue is boxed here and set only by this constructor, so getToValue's unboxing has a
		// value in this class.
		this.fromValue = fromValue;
		this.toValue = toValue;
		
	}
	
	/**
	 * <p>创建实例</p>
	 * @param fromValue 起始值
	 * @param toValue 终值
	 * @return 区间对象
	 */
	public static RangeVo buildRangeVo(double fromValue, double toValue) {
		// No ordering check, so fromValue may exceed toValue.
		return new RangeVo(fromValue, toValue);
	}
	
	
	/**
	 * 获取起始值
	 * @return 返回 fromValue
	 */
	public final double getFromValue() {
	
		return fromValue;
	}

	
	/**
	 * 获取终值
	 * @return 返回 toValue
	 */
	public final double getToValue() {
	
		return toValue;
	}

	

}
