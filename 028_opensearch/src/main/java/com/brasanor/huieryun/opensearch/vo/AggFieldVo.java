/*
 * Describes one aggregation request for the search module as a value object. Its static factories
 * check their arguments, then call protected constructors that fix the aggregation type and fill
 * only the fields that type uses. TERMS, STATS, RANGE, NESTED and DATE instances carry field
 * names, range intervals, or a date interval and format. The TOPHITS factories add a hit count, a
 * sort order and source-field filters. Aggregations nest by appending child instances to the
 * subAggFieldVos list, and the append methods check the parent's type first.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.SortOrder;
import com.brasanor.lang.BusinessRuntimeException;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 聚合字段，通过静态方法构建各类聚合函数
 */
@ApiModel(value="AggFieldVo", description="聚合字段")
public class AggFieldVo extends CommonFiledVo {

	/**
	 * Message thrown by every factory here that needs only a non-empty field name; nested and
	 * dateHistogram throw their own messages.
	 */
	protected static final String AGG_FIELD_NAME_NOT_NULL_TIP = "聚合字段不能为空！";
	
	/**
	 * 聚合类型<br>
	 * <ul>
	 * <li><strong>TERMS</strong>：按照字段值进行去重</li>
	 * <li><strong>DATE</strong>：按照日期类型聚合</li>
	 * <li><strong>RANGE</strong>:按指定区间进行聚合</li>
	 * <li><strong>STATS</strong>:按字段统计，包括：最大值、最小值、总数量、平均值、总和等</li>
	 * <li><strong>NESTED</strong>:按照两级方式进行嵌套聚合</li>
	 * <li><strong>MULTIPLE</strong>:支持多级嵌套聚合</li>
	 * <li><strong>TOPHITS</strong>:按排序后求该字段前几位聚合</li>
	 * </ul>
	 */
	@ApiModelProperty("聚合类型")
	protected AggType aggType;
	
	/**
	 * 聚合区间
	 */
	@ApiModelProperty("聚合区间")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected RangeVo[] rangs;
	
	/**
	 * 聚合个数
	 */
	@ApiModelProperty("聚合个数")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected int rangeColumeCount;
	
	/**
	 * 聚合范围
	 */
	@ApiModelProperty("聚合范围下限")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected double minValue;
	
	/**
	 * Like rangeColumeCount and minValue, this bound is set by no constructor or factory here, so
	 * it stays 0.0 unless setMaxValue is called.
	 */
	@ApiModelProperty("聚合范围上限")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected double maxValue;
	
	/**
	 * 子聚合函数
	 */
	@ApiModelProperty("子聚合函数")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<AggFieldVo> subAggFieldVos;
	
	/**
	 * 日期类型统计区间表达式
	 */
	@ApiModelProperty("日期类型统计区间表达式，例如1s,1m,1h,1d,1M,1Y等等")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String dateIntervalExpression;
	
	/**
	 * 字段值日期显示格式
	 */
	@ApiModelProperty("字段值日期显示格式")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String dataFormate;
	
	/**
	 * 该参数应用范围是topHits聚合
	 */
	@ApiModelProperty("聚合结构集大小")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected int size=10000;
	
	/**
	 * 该参数应用范围是topHits聚合
	 */
	@ApiModelProperty("排序方式")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected SortOrder order;
	
	/**
	 * 该参数应用范围是topHits聚合
	 */
	@ApiModelProperty(value="查询需要返回字段列表",dataType="String[]",required=false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String[] includeFields;
	
	/**
	 * 该参数应用范围是topHits聚合
	 */
	@ApiModelProperty(value="查询不需要返回字段列表",dataType="String[]",required=false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String[] excludeFields;
	
	/**
	 * 该参数应用范围是topHits聚合
	 */
	@ApiModelProperty(value="是否抓取源数据",dataType="boolean",required=false)
	protected boolean fetchSource=false;
	
	/**
	 * 聚合类型枚举
	 */
	@ApiModel(value="AggType", description="聚合类型枚举类")
	public enum AggType{
		/**
		 * No factory in this class produces MULTIPLE, so that type can only be reached through
		 * setAggType.
		 */
		TERMS,RANGE,NESTED,STATS,MULTIPLE,DATE,TOPHITS
	}
	
	/**
	 * @param aggType			聚合类型
	 * @param fieldName			聚合字段名称
	 */
	protected AggFieldVo(AggType aggType,String fieldName){
		// fieldName is an inherited field. The other type-specific fields keep their defaults, so
		// a TERMS or STATS instance has size 10000, a null order and fetchSource false.
		this.fieldName=fieldName;
		this.aggType=aggType;
	}
	
	/**
	 * @param fieldName			聚合字段名称
	 * @param dateIntervalExpression 日期类型统计区间表达式
	 * @param dataFormate		字段值日期显示格式
	 */
	protected AggFieldVo(String fieldName,String dateIntervalExpression,String dataFormate){
		// The type is fixed to DATE here rather than passed in, so dateHistogram is the factory
		// path to a DATE instance.
		this.aggType=AggType.DATE;
		this.fieldName=fieldName;
		this.dateIntervalExpression=dateIntervalExpression;
		this.dataFormate=dataFormate;
	}
	
	/**
	 * @param fieldName			聚合字段名称
	 * @param subFieldName		子字段
	 */
	protected AggFieldVo(String fieldName,String subFieldName){
		// subFieldName is inherited from the parent class; this two-string constructor differs
		// from the date one only by argument count.
		this.aggType=AggType.NESTED;
		this.fieldName=fieldName;
		this.subFieldName=subFieldName;
	}
	
	/**
	 * @param rangs				聚合区间
	 * @param fieldName			聚合字段名称
	 */
	protected AggFieldVo(RangeVo[] rangs,String fieldName){
		// The array reference is kept as given, so later changes the caller makes to that array
		// show up in this object.
		this.aggType=AggType.RANGE;
		this.rangs=rangs;
		this.fieldName=fieldName;
	}
	
	/**
	 * @param fieldName			聚合字段名称
	 * @param size				聚合结构集大小
	 * @param order				排序方式,ASC为升序,DESC为降序
	 */
	protected AggFieldVo(String fieldName,int size,SortOrder order){
		// Used by the single-field and size/order topHits factories; includeFields and
		// excludeFields stay null and fetchSource stays false.
		this.fieldName=fieldName;
		this.size=size;
		this.order=order;
		this.aggType=AggType.TOPHITS;
	}
	
	/**
	 * @param fieldName			聚合字段名称
	 * @param size				聚合结构集大小
	 * @param order				排序方式,ASC为升序,DESC为降序
	 * @param includeFields		查询需要返回字段列表
	 * @param excludeFields		查询不需要返回字段列表
	 * @param fetchSource		是否抓取源数据
	 */
	protected AggFieldVo(String fieldName, int size, SortOrder order,
			String[] includeFields, String[] excludeFields, boolean fetchSource) {
		// All six topHits settings are stored as given; callers pass null for unused filters, as
		// topHits(fieldName, fetchSource) does for both arrays.
		this.fieldName=fieldName;
		this.size=size;
		this.order=order;
		this.includeFields = includeFields;
		this.excludeFields = excludeFields;
		this.fetchSource = fetchSource;
		this.aggType=AggType.TOPHITS;
	}
	
	/**
	 * terms聚合静态方法
	 * @param fieldName		聚合字段名称
	 */
	@ApiOperation(value="构建按字段值进行去重聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams(@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true))
	public static final AggFieldVo terms(String fieldName){
		// StringUtils.isEmpty is true for null and "", so both are rejected, while a blank string
		// such as " " passes.
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		return new AggFieldVo(AggType.TERMS, fieldName);
	}
	
	/**
	 * stat聚合静态方法
	 * @param fieldName		聚合字段名称
	 */
	@ApiOperation(value="构建统计聚合函数--求最大值、最小值、总数量、平均值、求和",response=AggFieldVo.class)
	public static final AggFieldVo stat(String fieldName){
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		return new AggFieldVo(AggType.STATS, fieldName);
	}
	
	/**
	 * 指定区间聚合函数
	 * @param rangs				区间值
	 * @param fieldName			字段名称
	 */
	@ApiOperation(value="构建指定区间聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="rangs", value="聚合区间", dataType="RangeVo", required=true),
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true)
	})
	public static final AggFieldVo range(RangeVo[] rangs,String fieldName){
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		// The name check runs first, so a call with an empty name and no ranges reports the name
		// message. The ranges are only checked for presence, not inspected one by one.
		if(null==rangs || rangs.length==0){
			throw new BusinessRuntimeException(String.format("聚合结果个数必须大于零！字段名：%s",fieldName));
		}
		return new AggFieldVo(rangs, fieldName);
	}
	
	/**
	 * 按照两级方式进行嵌套聚合函数
	 * @param fieldName			字段名称
	 * @param subFieldName		子字段
	 */
	@ApiOperation(value="构建按照两级方式进行嵌套聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="subFieldName", value="嵌套字段名", dataType="String", required=true)
	})
	public static final AggFieldVo nested(String fieldName,String subFieldName){
		// Both names must be non-empty, and either failing gives the same combined message.
		if(StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(subFieldName)){
			throw new BusinessRuntimeException("聚合字段都不能为空！");
		}
		return new AggFieldVo(fieldName, subFieldName);
	}
	
	/**
	 * 按日期类型进行聚合函数
	 * @param fieldName				字段名称
	 * @param dateIntervalExpression 日期类型统计区间表达式，例如1s,1m,1h,1d,1M,1Y等等
	 * @param dataFormate			字段值日期显示格式
	 */
	@ApiOperation(value="按日期类型进行聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="dateIntervalExpression", value="日期类型统计区间表达式", dataType="String", required=true),
		@ApiImplicitParam(name="dataFormate", value="字段值日期显示格式", dataType="String", required=true)
	})
	public static final AggFieldVo dateHistogram(String fieldName,String dateIntervalExpression,String dataFormate){
		// All three arguments are required; the interval expression is also reused by
		// getDateFiledName to tell aggregations on one field apart.
		if(StringUtils.isEmpty(fieldName)||StringUtils.isEmpty(dateIntervalExpression)||StringUtils.isEmpty(dataFormate)){
			throw new BusinessRuntimeException("日期聚合字段相关字段都不能为空！");
		}
		return new AggFieldVo(fieldName, dateIntervalExpression, dataFormate);
	}
	
	/**
	 * 按排序后求该字段前几位聚合函数，默认取降序第一位
	 * @param fieldName				字段名称
	 */
	@ApiOperation(value="按排序后求该字段前几位聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
	})
	public static final AggFieldVo topHits(String fieldName){
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		// Defaults to one hit sorted descending. For example, topHits("price") keeps a single hit
		// with fetchSource false and no field filters.
		return new AggFieldVo(fieldName, 1, SortOrder.DESC);
	}
	
	/**
	 * 按排序后求该字段前几位聚合函数，默认取降序第一位
	 * @param fieldName				字段名称
	 * @param fetchSource			是否抓取整个文档源数据
	 */
	@ApiOperation(value="按排序后求该字段前几位聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="fetchSource", value="是否抓取整个文档源数据", dataType="fetchSource", required=true),
	})
	public static final AggFieldVo topHits(String fieldName,boolean fetchSource){
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		// Uses the same defaults of one hit in descending order, but the caller decides whether
		// the whole source is fetched.
		return new AggFieldVo(fieldName, 1, SortOrder.DESC,null,null,fetchSource);
	}
	
	/**
	 * 按排序后求该字段前几位聚合函数
	 * @param fieldName				字段名称
	 * @param size					个数
	 * @param order					排序方式
	 */
	@ApiOperation(value="按排序后求该字段前几位聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="size", value="个数", dataType="int", required=true),
		@ApiImplicitParam(name="order", value="排序方式", dataType="SortOrder", required=true),
	})
	public static final AggFieldVo topHits(String fieldName,int size,SortOrder order){
		// size replaces the 10000 default; fetchSource stays false and no field filters are set.
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		return new AggFieldVo(fieldName, size, order);
	}
	
	/**
	 * 按排序后求该字段前几位聚合函数
	 * @param fieldName				字段名称
	 * @param size					个数
	 * @param order					排序方式
	 * @param fetchSource			是否抓取整个文档源数据
	 */
	@ApiOperation(value="按排序后求该字段前几位聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="size", value="个数", dataType="int", required=true),
		@ApiImplicitParam(name="order", value="排序方式", dataType="SortOrder", required=true),
		@ApiImplicitParam(name="fetchSource", value="是否抓取整个文档源数据", dataType="fetchSource", required=true),
	})
	public static final AggFieldVo topHits(String fieldName,int size,SortOrder order,boolean fetchSource){
		// Like the three-argument form, but fetchSource is chosen by the caller and both filter
		// arrays are null.
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		return new AggFieldVo(fieldName, size, order,null,null,fetchSource);
	}
	
	/**
	 * 按排序后求该字段前几位聚合函数，只抓取指定字段
	 * @param fieldName				字段名称
	 * @param size					个数
	 * @param order					排序方式
	 * @param includeFields			抓取字段
	 */
	@ApiOperation(value="按排序后求该字段前几位聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="size", value="个数", dataType="int", required=true),
		@ApiImplicitParam(name="order", value="排序方式", dataType="SortOrder", required=true),
		@ApiImplicitParam(name="includeFields", value="抓取字段", dataType="String[]", required=false),
	})
	public static final AggFieldVo topHitsWithInclude(String fieldName,int size,SortOrder order,String[] includeFields){
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		// fetchSource is forced to true together with the include list, while excludeFields stays
		// null.
		return new AggFieldVo(fieldName, size, order,includeFields,null,true);
	}
	
	/**
	 * 按排序后求该字段前几位聚合函数，不抓取指定字段
	 * @param fieldName				字段名称
	 * @param size					个数
	 * @param order					排序方式
	 * @param excludeFields			不抓取字段
	 */
	@ApiOperation(value="按排序后求该字段前几位聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="size", value="个数", dataType="int", required=true),
		@ApiImplicitParam(name="order", value="排序方式", dataType="SortOrder", required=true),
		@ApiImplicitParam(name="excludeFields", value="不抓取字段", dataType="String[]", required=false),
	})
	public static final AggFieldVo topHitsWithExclude(String fieldName,int size,SortOrder order,String[] excludeFields){
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		// Mirrors topHitsWithInclude: fetchSource is forced to true and includeFields stays null.
		return new AggFieldVo(fieldName, size, order,null,excludeFields,true);
	}
	
	/**
	 * 按排序后求该字段前几位聚合函数
	 * @param fieldName				字段名称
	 * @param size					个数
	 * @param order					排序方式
	 * @param includeFields			查询字段
	 * @param excludeFields			查询不需要返回字段
	 * @param fetchSource 			是否抓取源数据
	 */
	@ApiOperation(value="按排序后求该字段前几位聚合函数", response=AggFieldVo.class)
	@ApiImplicitParams({
		@ApiImplicitParam(name="fieldName", value="字段名", dataType="String", required=true),
		@ApiImplicitParam(name="size", value="个数", dataType="int", required=true),
		@ApiImplicitParam(name="order", value="排序方式", dataType="SortOrder", required=true),
		@ApiImplicitParam(name="includeFields", value="抓取字段", dataType="String[]", required=false),
		@ApiImplicitParam(name="excludeFields", value="不抓取字段", dataType="String[]", required=false),
		@ApiImplicitParam(name="fetchSource", value="是否抓取整个文档源数据", dataType="fetchSource", required=true),
	})
	public static final AggFieldVo topHits(String fieldName,int size,SortOrder order,String[] includeFields,String[] excludeFields,boolean fetchSource){
		// The most general form, of which each topHits variant above is a special case. For
		// example, topHits(f) builds the same state as topHits(f, 1, SortOrder.DESC, null, null,
		// false).
		if(StringUtils.isEmpty(fieldName)){
			throw new BusinessRuntimeException(AGG_FIELD_NAME_NOT_NULL_TIP);
		}
		return new AggFieldVo(fieldName, size, order,includeFields,excludeFields,fetchSource);
	}
	
	
	public final AggType getAggType() {
		return aggType;
	}

	/**
	 * Changing the type after construction leaves the fields filled for the old type untouched,
	 * and the child-list checks then use the new type.
	 */
	public final void setAggType(AggType aggType) {
		this.aggType = aggType;
	}

	public final RangeVo[] getRangs() {
		return rangs;
	}

	public final void setRangs(RangeVo[] rangs) {
		this.rangs = rangs;
	}
	
	public final int getRangeColumeCount() {
		return rangeColumeCount;
	}

	public final void setRangeColumeCount(int rangeColumeCount) {
		this.rangeColumeCount = rangeColumeCount;
	}

	public final double getMinValue() {
		return minValue;
	}

	public final void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public final double getMaxValue() {
		return maxValue;
	}

	public final void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
	
	/**
	 * 返回第一个子聚合函数，没有时返回null；
	 * 需要全部子聚合函数时请使用getSubAggFieldVos
	 */
	public final AggFieldVo getSubAggFieldVo() {
		// Returns only the first child, so children [a, b] give a; an absent or empty list gives
		// null.
		if(null!=subAggFieldVos && subAggFieldVos.size()>0){
			return subAggFieldVos.get(0);
		}
		return null;
	}

	/**
	 * 追加一个子聚合函数
	 * @param subAggFieldVo
	 * @throws BusinessRuntimeException 如果父级聚合类型为MULTIPLE、STATS或NESTED，则抛出异常
	 */
	public final void setSubAggFieldVo(AggFieldVo subAggFieldVo) {
		// Only TERMS, RANGE, DATE and TOPHITS parents may take children. The check reads aggType,
		// so aggType must be non-null when this runs.
		if(aggType.equals(AggType.MULTIPLE) || aggType.equals(AggType.STATS) || aggType.equals(AggType.NESTED)){
			throw new BusinessRuntimeException("父级聚合函数必须为按字段/日期/期间聚合");
		}
		// The list is created lazily on the first append, so getSubAggFieldVos returns null until
		// a child is added or a list is set. Despite its name, this method appends rather than
		// replacing earlier children.
		if(null==this.subAggFieldVos){
			this.subAggFieldVos = new ArrayList<AggFieldVo>(5);
		}
		this.subAggFieldVos.add(subAggFieldVo);
	}
	
	/**
	 * 追加一个子聚合函数
	 * @param subAggFieldVo
	 * @throws BusinessRuntimeException 如果父级聚合类型为MULTIPLE、STATS或NESTED，则抛出异常
	 */
	public final void addSubAggFieldVo(AggFieldVo subAggFieldVo) {
		// Same type check and append as setSubAggFieldVo. Both grow one shared list, so children
		// keep the order in which either method was called.
		if(aggType.equals(AggType.MULTIPLE) || aggType.equals(AggType.STATS) || aggType.equals(AggType.NESTED)){
			throw new BusinessRuntimeException("父级聚合函数必须为按字段/日期/期间聚合");
		}
		if(null==this.subAggFieldVos){
			this.subAggFieldVos = new ArrayList<AggFieldVo>(5);
		}
		this.subAggFieldVos.add(subAggFieldVo);
	}

	
	public List<AggFieldVo> getSubAggFieldVos() {
		return subAggFieldVos;
	}

	public void setSubAggFieldVos(List<AggFieldVo> subAggFieldVos) {
		// Stricter than the append methods: only a TERMS parent may have its whole child list
		// replaced. The reference passed in, even null, replaces the current list.
		if(!aggType.equals(AggType.TERMS)){
			throw new BusinessRuntimeException("父级聚合函数必须为按字段聚合");
		}
		this.subAggFieldVos = subAggFieldVos;
	}
	
	

	public String getDateIntervalExpression() {
		return dateIntervalExpression;
	}

	public String getDataFormate() {
		return dataFormate;
	}

	/**
	 * 由于同一字段会有不同的统计时间段
	 * 所以需要加上时间段做区分
	 */
	public String getDateFiledName() {
		// Joins name and interval with no separator, so field "createTime" with "1d" yields
		// "createTime1d". This keeps two date aggregations on the same field with different
		// intervals apart.
		return fieldName+dateIntervalExpression;
	}
	
	/**
	 * this size of hit to return per group
	 */
	public int getSize() {
		// Holds 10000 unless a constructor or setSize changed it; the topHits factories without a
		// size argument set it to 1.
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * how to sort each group's hits
	 */
	public SortOrder getOrder() {
		// Null for every non-TOPHITS instance built by this class, since only the topHits
		// constructors assign it.
		return order;
	}

	public String[] getIncludeFields() {
		return includeFields;
	}
	
	public String[] getExcludeFields() {
		return excludeFields;
	}
	
	public boolean isFetchSource() {
		// True only when a six-argument constructor received true; the single-argument and
		// size/order topHits forms leave it false.
		return fetchSource;
	}

}
