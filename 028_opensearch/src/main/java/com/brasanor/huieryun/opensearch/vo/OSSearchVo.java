/*
 * Mutable search request that collects query, filter, sort, aggregation and geo conditions, plus
 * paging, scroll and source-fetch settings, for a search engine client to read back. Every add
 * method appends to a list that stays null until its first use, so getters return null when
 * nothing was added, and the NON_NULL JSON rule leaves such lists out. addFilters routes each
 * filter by its logical symbol: AND goes to filterFields and any other symbol goes to
 * orFilterFields. At read time, the AND list is split again by the "non" flag into positive and
 * negated arrays. The start offset is derived from the page and from the pageSize kept by the
 * superclass.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.LogicalSymbol;
import com.brasanor.huieryun.opensearch.enums.SortOrder;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.Lists;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索条件
 */
@ApiModel(value = "OSSearchVo", description = "搜索条件")
public class OSSearchVo extends SearchBaseVo {

	protected static final long serialVersionUID = 7821920489966297322L;
	/**
	 * One-based page number, used by getStartIndex; the default of 0 and any negative value both
	 * give a start index of 0, the same as page 1.
	 */
	@ApiModelProperty(value = "索引文档当前页数", dataType = "int", required = true)
	protected int page = 0;

	/**
	 * Defaults to true, so document sources are returned unless a caller turns this off.
	 */
	@ApiModelProperty(value = "是否抓取源数据", dataType = "boolean", required = false)
	protected boolean fetchSource = true;

	/**
	 * Off by default; when on, keepAlive carries the scroll duration text. Nothing in this class
	 * checks that text against the format in the annotation.
	 */
	@ApiModelProperty(value = "是否使用游标查询", dataType = "boolean", required = false)
	protected boolean useScroll = false;

	@ApiModelProperty(value = "游标继续保持时间,格式为：1ms / 1s / 1m / 1h / 1d,时间单位支持：ms、s、m、h、d，分别表示毫秒、秒、分、时、天", dataType = "String", required = false)
	protected String keepAlive;

	/**
	 * Receives every filter whose logical symbol is not AND, including compound groups built with
	 * OR.
	 */
	@ApiModelProperty(value = "过滤字段列表(或组合)", dataType = "List<FilterFieldVo>", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<FilterFieldVo> orFilterFields;

	/**
	 * Aggregations in the order they were added; duplicates are kept.
	 */
	@ApiModelProperty(value = "聚合去重字段列表", dataType = "List<AggFieldVo>", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<AggFieldVo> aggFields;

	@ApiModelProperty(value = "高亮字段", dataType = "String", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String highlightField;

	/**
	 * Also read by the four-argument addTopHits, which passes this array into the top-hits
	 * aggregation it builds.
	 */
	@ApiModelProperty(value = "查询需要返回字段列表", dataType = "String[]", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String[] includeFields;

	@ApiModelProperty(value = "查询不需要返回字段列表", dataType = "String[]", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected String[] excludeFields;

	/**
	 * Each entry may name several fields at once; getQueries and removeQuery match an entry when
	 * any one of its field names equals the name given.
	 */
	@ApiModelProperty(value = "查询字段列表", dataType = "List<QueryFieldVo>", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<QueryFieldVo> queryFields;

	/**
	 * 过滤字段列表
	 */
	@ApiModelProperty(value = "过滤字段列表", dataType = "List<FilterFieldVo>", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<FilterFieldVo> filterFields;

	/**
	 * 排序字段列表
	 */
	@ApiModelProperty(value = "排序字段列表", dataType = "List<SortFieldVo>", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<SortFieldVo> sortFields;

	/**
	 * Built up by addGeoDistanceQuery and replaced wholesale by setGeoDistanceFields.
	 */
	@ApiModelProperty(value = "geo-distance查询字段", dataType = "GeoDistanceFieldVo", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<GeoDistanceFieldVo> geoDistanceFields;

	@ApiModelProperty(value = "geo-shape查询字段", dataType = "GeoShapeFieldVo", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<GeoShapeFieldVo> geoShapeFields;

	/**
	 * A null or empty argument does nothing and leaves the list null. Otherwise the list is
	 * created with capacity 2 on first use and the queries are appended in argument order, without
	 * removing duplicates.
	 */
	public final void addGeoDistanceQuery(final GeoDistanceFieldVo... queries) {
		if (queries == null || queries.length == 0) {
			return;
		}
		if (geoDistanceFields == null) {
			geoDistanceFields = new ArrayList<>(2);
		}
		geoDistanceFields.addAll(Arrays.asList(queries));
	}

	/**
	 * Same lazy-create-and-append rule as addGeoDistanceQuery, applied to the geo-shape list.
	 */
	public final void addGeoShapeQuery(final GeoShapeFieldVo... queries) {
		if (queries == null || queries.length == 0) {
			return;
		}
		if (geoShapeFields == null) {
			geoShapeFields = new ArrayList<>(2);
		}
		geoShapeFields.addAll(Arrays.asList(queries));
	}

	@ApiOperation(value = "添加关键字查询", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "keyWord", value = "关键字", dataType = "String", required = true),
			@ApiImplicitParam(name = "fields", value = "哪些列，Java泛化类型，可以支持一个或多个", dataType = "String", required = true) })
	public final void addQuery(final String keyWord, final String... fields) {
		// Builds a single keyword query that covers all the given fields, so addQuery("abc",
		// "title", "body") adds one entry, not two.
		addQueries(QueryFieldVo.query(keyWord, fields));
	}

	/**
	 * A null or empty argument is a no-op, so queryFields stays null until a real query arrives.
	 */
	public final void addQueries(final QueryFieldVo... queries) {
		if (queries == null || queries.length == 0) {
			return;
		}
		if (queryFields == null) {
			queryFields = new ArrayList<>(2);
		}
		queryFields.addAll(Arrays.asList(queries));
	}

	/**
	 * Returns null when no query was ever added, but an empty list when queries exist and none
	 * names the field; removeQuery relies on both cases. Each query's field array must be non-null
	 * for the containment check.
	 */
	public final List<QueryFieldVo> getQueries(final String fieldName) {
		if (queryFields == null) {
			return null;
		}
		final List<QueryFieldVo> list = Lists.newArrayList();
		for (final QueryFieldVo queryField : queryFields) {
			if (Arrays.asList(queryField.getQueryFields()).contains(fieldName)) {
				list.add(queryField);
			}
		}
		return list;
	}

	/**
	 * Removes whole entries, not single field names: an entry for {"title","body"} disappears on
	 * removeQuery("body"), so "title" loses that query too. removeAll compares by equals, so equal
	 * entries elsewhere in the list are removed as well.
	 */
	public final void removeQuery(final String fieldName) {
		final List<QueryFieldVo> list = getQueries(fieldName);
		if (list == null || list.isEmpty()) {
			return;
		}
		// queryFields is non-null here because getQueries returned a non-empty list only if the
		// list existed.
		queryFields.removeAll(list);
	}

	/**
	 * Each filter must have a non-null logical symbol, because equals is called on it. Exactly AND
	 * goes to filterFields; OR and any other symbol go to orFilterFields. Relative order within
	 * each list follows the input order.
	 */
	public final void addFilters(final List<FilterFieldVo> filters) {
		if (filters == null || filters.isEmpty()) {
			return;
		}
		for (final FilterFieldVo filterFieldVo : filters) {
			if (filterFieldVo.getLogicalSymbol().equals(LogicalSymbol.AND)) {
				initFilterFields();
				filterFields.add(filterFieldVo);
			} else {
				initOrFilterFields();
				orFilterFields.add(filterFieldVo);
			}
		}
	}

	/**
	 * Uses the same AND/other routing as addFilters, so a filter whose symbol has changed since it
	 * was added is looked up in the other list. List.remove drops only the first equal element.
	 */
	public final void removeFilters(final List<FilterFieldVo> filters) {
		if (filters == null || filters.isEmpty()) {
			return;
		}
		for (final FilterFieldVo filterFieldVo : filters) {
			if (filterFieldVo.getLogicalSymbol().equals(LogicalSymbol.AND)) {
				// Creating the list here means removing from a never-filled list leaves an empty
				// list instead of null. After that, getters return an empty list or array, and
				// JSON output includes the field.
				initFilterFields();
				filterFields.remove(filterFieldVo);
			} else {
				initOrFilterFields();
				orFilterFields.remove(filterFieldVo);
			}
		}
	}

	/**
	 * Lazy creation shared by addFilters and removeFilters; the starting capacity of 5 only sizes
	 * the backing array.
	 */
	protected void initOrFilterFields(){
		if(orFilterFields == null){
			orFilterFields = new ArrayList<>(5);
		}
	}

	protected void initFilterFields(){
		if(filterFields == null){
			filterFields = new ArrayList<>(5);
		}
	}

	/**
	 * Converts the varargs to a list so that routing happens in one place; null or empty input is
	 * a no-op.
	 */
	public final void addFilters(final FilterFieldVo... filters) {
		if (filters == null || filters.length == 0) {
			return;
		}
		addFilters(Arrays.asList(filters));
	}

	@ApiOperation(value = "设置排序字段，默认为降序", response = Void.class)
	@ApiImplicitParams(@ApiImplicitParam(name = "sortField", value = "字段名", dataType = "String", required = true))
	public final void addSort(final String sortField) {
		// The sort direction, when not given, is whatever SortFieldVo.build chooses for a single
		// name.
		addSorts(SortFieldVo.build(sortField));
	}

	@ApiOperation(value = "设置排序字段", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "order", value = "排序方式：ASC为升序 DESC为降序", dataType = "SortOrder", required = true) })
	public final void addSort(final String sortField, final SortOrder order) {
		addSorts(SortFieldVo.build(sortField, order));
	}

	/**
	 * Appends after any sorts already present, so repeated calls accumulate rather than replace;
	 * use setSortFields to replace the list.
	 */
	public final void addSorts(final List<SortFieldVo> sorts) {
		if (sorts == null || sorts.isEmpty()) {
			return;
		}
		if (sortFields == null) {
			sortFields = new ArrayList<>(5);
		}
		sortFields.addAll(sorts);
	}

	public final void addSorts(final SortFieldVo... sorts) {
		if (sorts == null || sorts.length == 0) {
			return;
		}
		addSorts(Arrays.asList(sorts));
	}

	@ApiOperation(value = "添加字段值不为空过滤", response = Void.class)
	@ApiImplicitParams(@ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true))
	public final void addExistsFilter(final String fieldName) {
		// The exists filter is routed by the logical symbol that FilterFieldVo.exists assigns,
		// like every other filter.
		addFilters(FilterFieldVo.exists(fieldName));
	}

	@ApiOperation(value = "单值不等于过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true) })
	public final void addNonEqualFilter(final String fieldName, final String equalValue) {
		// The symbol is fixed to AND so that the filter lands in filterFields. There the non flag
		// moves it from getFilterFieldAsArray into getMustNoFilterFieldAsArray.
		final FilterFieldVo nonEqualFilter = FilterFieldVo.equal(fieldName, equalValue, LogicalSymbol.AND);
		// Setting the flag before addFilters or after makes no difference, because the list stores
		// this same object and the split happens only when the arrays are read.
		nonEqualFilter.setNon(true);
		addFilters(nonEqualFilter);
	}

	@ApiOperation(value = "添加单值等于过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true) })
	public final void addEqualFilter(final String fieldName, final String equalValue) {
		addFilters(FilterFieldVo.equal(fieldName, equalValue));
	}

	@ApiOperation(value = "单值等于过滤，该方法用于支持组合（AND / OR）过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true),
			@ApiImplicitParam(name = "operator", value = "布尔操作符", dataType = "Operator", required = true) })
	public final void addEqualFilter(final String fieldName, final String equalValue, final LogicalSymbol operator) {
		addFilters(FilterFieldVo.equal(fieldName, equalValue, operator));
	}

	@ApiOperation(value = "添加多值任意一个等于过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "inValues", value = "字段值（数组）", dataType = "String", required = true) })
	public final void addNonInFilter(final String fieldName, final String[] inValues) {
		// The two-argument in factory decides the logical symbol. Only the AND list is split by
		// the non flag; getOrFilterFieldAsArray returns its entries without checking the flag.
		final FilterFieldVo nonInFilter = FilterFieldVo.in(fieldName, inValues);
		nonInFilter.setNon(true);
		addFilters(nonInFilter);
	}

	@ApiOperation(value = "添加多值任意一个等于过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "inValues", value = "字段值（数组）", dataType = "String", required = true) })
	public final void addInFilter(final String fieldName, final String[] inValues) {
		addFilters(FilterFieldVo.in(fieldName, inValues));
	}

	@ApiOperation(value = "添加多值任意一个等于过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "inValues", value = "字段值（数组）", dataType = "String", required = true) })
	public final void addInFilter(final String fieldName, final String[] inValues, final LogicalSymbol operator) {
		addFilters(FilterFieldVo.in(fieldName, inValues, operator));
	}

	@ApiOperation(value = "添加区间过滤(非)", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "fromValue", value = "字段值（大于等于）", dataType = "String", required = true),
			@ApiImplicitParam(name = "toValue", value = "字段值（小于）", dataType = "String", required = true) })
	public final void addNonRangeFilter(final String fieldName, final String fromValue, final String toValue) {
		// Same negation pattern as addNonInFilter; which list receives the filter depends on the
		// symbol that the three-argument range factory assigns.
		final FilterFieldVo nonRangeFilter = FilterFieldVo.range(fieldName, fromValue, toValue);
		nonRangeFilter.setNon(true);
		addFilters(nonRangeFilter);
	}

	@ApiOperation(value = "添加区间过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "fromValue", value = "字段值（大于等于）", dataType = "String", required = true),
			@ApiImplicitParam(name = "toValue", value = "字段值（小于）", dataType = "String", required = true) })
	public final void addRangeFilter(final String fieldName, final String fromValue, final String toValue) {
		addFilters(FilterFieldVo.range(fieldName, fromValue, toValue));
	}

	@ApiOperation(value = "区间过滤，该方法用于支持组合（AND / OR）过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "fromValue", value = "字段值（大于等于）", dataType = "String", required = true),
			@ApiImplicitParam(name = "toValue", value = "字段值（小于）", dataType = "String", required = true),
			@ApiImplicitParam(name = "operator", value = "布尔操作符", dataType = "Operator", required = true) })
	public final void addRangeFilter(final String fieldName, final String fromValue, final String toValue, final LogicalSymbol operator) {
		// Passing an operator other than AND sends this range filter to orFilterFields instead of
		// filterFields.
		addFilters(FilterFieldVo.range(fieldName, fromValue, toValue, operator));
	}

	@ApiOperation(value = "构建单值前缀匹配", response = FilterFieldVo.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
	public final void addPrefixFilter(final String fieldName, final String likeValue) {
		addFilters(FilterFieldVo.prefix(fieldName, likeValue));
	}

	@ApiOperation(value = "单值前缀匹配，该方法用于支持组合（AND / OR）过滤", response = FilterFieldVo.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true),
			@ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
	public final void addPrefixFilter(final String fieldName, final String likeValue, final LogicalSymbol operator) {
		addFilters(FilterFieldVo.prefix(fieldName, likeValue, operator));
	}

	@ApiOperation(value = "构建单值前缀匹配", response = FilterFieldVo.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldNames", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
	public final void addPrefixFilter(final String[] fieldNames, final String likeValue) {
		// Delegates with AND, so the resulting group lands in filterFields.
		addPrefixFilter(fieldNames, likeValue, LogicalSymbol.AND);
	}

	@ApiOperation(value = "单值前缀匹配，该方法用于支持组合（AND / OR）过滤", response = FilterFieldVo.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldNames", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true),
			@ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
	public final void addPrefixFilter(final String[] fieldNames, final String likeValue, final LogicalSymbol operator) {
		// Builds one group for all fields. Each child prefix filter is tagged OR, while the group
		// itself carries the operator, and that operator decides which list addFilters uses. For
		// fields {"a","b"} with AND, filterFields gains one entry holding two OR children.
		// fieldNames must not be null; an empty array still adds an empty group.
		final FilterFieldVo compoundFilter = FilterFieldVo.compound(operator);
		for (final String fieldName : fieldNames) {
			compoundFilter.addSubFilterFieldVos(FilterFieldVo.prefix(fieldName, likeValue, LogicalSymbol.OR));
		}
		addFilters(compoundFilter);
	}

	@ApiOperation(value = "添加单值等于过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
	public final void addWildcardFilter(final String fieldName, final String likeValue) {
		addFilters(FilterFieldVo.wildcard(fieldName, likeValue));
	}

	@ApiOperation(value = "单值通配符匹配，该方法用于支持组合（AND / OR）过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true),
			@ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
	public final void addWildcardFilter(final String fieldName, final String likeValue, final LogicalSymbol operator) {
		addFilters(FilterFieldVo.wildcard(fieldName, likeValue, operator));
	}

	@ApiOperation(value = "添加单值等于过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldNames", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
	public final void addWildcardFilter(final String[] fieldNames, final String likeValue) {
		// Delegates with AND, so the wildcard group lands in filterFields.
		addWildcardFilter(fieldNames, likeValue, LogicalSymbol.AND);
	}

	@ApiOperation(value = "单值通配符匹配，该方法用于支持组合（AND / OR）过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldNames", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true),
			@ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
	public final void addWildcardFilter(final String[] fieldNames, final String likeValue, final LogicalSymbol operator) {
		// Same grouping as the array form of addPrefixFilter: one wildcard child per field, each
		// tagged OR, inside a single group tagged with the operator.
		final FilterFieldVo compoundFilter = FilterFieldVo.compound(operator);
		for (final String fieldName : fieldNames) {
			compoundFilter.addSubFilterFieldVos(FilterFieldVo.wildcard(fieldName, likeValue, LogicalSymbol.OR));
		}
		addFilters(compoundFilter);
	}

	@ApiOperation(value = "单值正则表达式匹配", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
	public final void addRegexpFilter(final String fieldName, final String likeValue) {
		addFilters(FilterFieldVo.regexp(fieldName, likeValue));
	}

	@ApiOperation(value = "单值正则表达式，该方法用于支持组合（AND / OR）过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true),
			@ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
	public final void addRegexpFilter(final String fieldName, final String likeValue, final LogicalSymbol operator) {
		addFilters(FilterFieldVo.regexp(fieldName, likeValue, operator));
	}

	@ApiOperation(value = "单值正则表达式匹配", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldNames", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
	public final void addRegexpFilter(final String[] fieldNames, final String likeValue) {
		// Delegates with AND, so the regexp group lands in filterFields.
		addRegexpFilter(fieldNames, likeValue, LogicalSymbol.AND);
	}

	@ApiOperation(value = "单值正则表达式，该方法用于支持组合（AND / OR）过滤", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldNames", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true),
			@ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
	public final void addRegexpFilter(final String[] fieldNames, final String likeValue, final LogicalSymbol operator) {
		// Same grouping as the array form of addPrefixFilter: one regexp child per field, each
		// tagged OR, inside a single group tagged with the operator.
		final FilterFieldVo compoundFilter = FilterFieldVo.compound(operator);
		for (final String fieldName : fieldNames) {
			compoundFilter.addSubFilterFieldVos(FilterFieldVo.regexp(fieldName, likeValue, LogicalSymbol.OR));
		}
		addFilters(compoundFilter);
	}

	@ApiOperation(value = "创建一个组合过滤，相当于SQL(),()里面内容通过该实例的addSubFilterFieldVos方法添加", response = FilterFieldVo.class)
	public final FilterFieldVo createCompoundFilter(final LogicalSymbol operator) {
		// The group is returned but not added. The caller fills it with addSubFilterFieldVos and
		// must then pass it to addFilters, or it never reaches either filter list.
		return FilterFieldVo.compound(operator);
	}

	@ApiOperation(value = "添加统计聚合--求最大值、最小值、总数量、平均值、求和", response = Void.class)
	@ApiImplicitParams(@ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true))
	public final void addStatAgg(final String fieldName) {
		// Every aggregation helper builds one AggFieldVo and funnels it through addAggs, so the
		// lazy list creation and ordering rules apply to each helper.
		addAggs(AggFieldVo.stat(fieldName));
	}

	/**
	 * The ranges come first and the field name second, the reverse of the other aggregation
	 * helpers.
	 */
	public final void addRangeAgg(final RangeVo[] rangs, final String fieldName) {
		addAggs(AggFieldVo.range(rangs, fieldName));
	}

	@ApiOperation(value = "添加按照两级方式进行嵌套聚合", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "subFieldName", value = "嵌套字段名", dataType = "String", required = true) })
	public final void addNestedAgg(final String fieldName, final String subFieldName) {
		addAggs(AggFieldVo.nested(fieldName, subFieldName));
	}

	@ApiOperation(value = "添加按字段值进行去重聚合", response = Void.class)
	@ApiImplicitParams(@ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true))
	public final void addTermsAgg(final String fieldName) {
		addAggs(AggFieldVo.terms(fieldName));
	}

	@ApiOperation(value = "添加按日期类型进行聚合函数", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "dateIntervalExpression", value = "日期类型统计区间表达式", dataType = "String", required = true),
			@ApiImplicitParam(name = "dataFormate", value = "字段值日期显示格式", dataType = "String", required = true) })
	public final void addHistogramAgg(final String fieldName, final String dateIntervalExpression, final String dataFormate) {
		// The interval and date format strings are passed through unchanged; this class does not
		// check them.
		addAggs(AggFieldVo.dateHistogram(fieldName, dateIntervalExpression, dataFormate));
	}

	@ApiOperation(value = "按排序后求该字段前几位聚合函数", response = Void.class)
	@ApiImplicitParams(@ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true))
	public final void addTopHits(final String fieldName) {
		addAggs(AggFieldVo.topHits(fieldName));
	}

	@ApiOperation(value = "按排序后求该字段前几位聚合函数", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "fetchSource", value = "是否抓取整个文档源数据", dataType = "fetchSource", required = true) })
	public final void addTopHits(final String fieldName, final boolean fetchSource) {
		addAggs(AggFieldVo.topHits(fieldName, fetchSource));
	}

	@ApiOperation(value = "按排序后求该字段前几位聚合函数", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "size", value = "个数,默认为1", dataType = "int", required = false),
			@ApiImplicitParam(name = "order", value = "排序方式，默认为降序", dataType = "SortOrder", required = false) })
	public final void addTopHits(final String fieldName, final int size, final SortOrder order) {
		addAggs(AggFieldVo.topHits(fieldName, size, order));
	}

	@ApiOperation(value = "按排序后求该字段前几位聚合函数", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "size", value = "个数", dataType = "int", required = true),
			@ApiImplicitParam(name = "order", value = "排序方式", dataType = "SortOrder", required = true),
			@ApiImplicitParam(name = "fetchSource", value = "是否抓取整个文档源数据", dataType = "fetchSource", required = true) })
	public final void addTopHits(final String fieldName, final int size, final SortOrder order, final boolean fetchSource) {
		// Uses this object's includeFields and excludeFields as they are at call time, so set them
		// before calling. Setting them afterwards does not affect an aggregation that has already
		// been built.
		addAggs(AggFieldVo.topHits(fieldName, size, order, includeFields, excludeFields, fetchSource));
	}

	@ApiOperation(value = "按排序后求该字段前几位聚合函数", response = Void.class)
	@ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
			@ApiImplicitParam(name = "size", value = "个数", dataType = "int", required = true),
			@ApiImplicitParam(name = "order", value = "排序方式", dataType = "SortOrder", required = true),
			@ApiImplicitParam(name = "includeFields", value = "抓取字段", dataType = "String[]", required = false),
			@ApiImplicitParam(name = "excludeFields", value = "不抓取字段", dataType = "String[]", required = false),
			@ApiImplicitParam(name = "fetchSource", value = "是否抓取整个文档源数据", dataType = "fetchSource", required = true) })
	public final void addTopHits(final String fieldName, final int size, final SortOrder order, final String[] includeFields, final String[] excludeFields,
			final boolean fetchSource) {
		// The parameters shadow the fields of the same names, so the arrays passed in are used and
		// this object's own include and exclude settings are ignored.
		addAggs(AggFieldVo.topHits(fieldName, size, order, includeFields, excludeFields, fetchSource));
	}

	/**
	 * Null or empty input is a no-op; otherwise the list is created with capacity 2 on first use
	 * and the new aggregations are appended.
	 */
	public final void addAggs(final List<AggFieldVo> aggs) {
		if (aggs == null || aggs.isEmpty()) {
			return;
		}
		if (aggFields == null) {
			aggFields = new ArrayList<>(2);
		}
		aggFields.addAll(aggs);
	}

	/**
	 * Varargs form that converts to a list and applies the same empty check before delegating.
	 */
	public final void addAggs(final AggFieldVo... aggs) {
		if (aggs == null || aggs.length == 0) {
			return;
		}
		addAggs(Arrays.asList(aggs));
	}

	public final String getHighlightField() {
		return highlightField;
	}

	public final void setHighlightField(final String highlightField) {
		this.highlightField = highlightField;
	}

	public final boolean isFetchSource() {
		return fetchSource;
	}

	public final void setFetchSource(final boolean fetchSource) {
		this.fetchSource = fetchSource;
	}

	/**
	 * Converts the one-based page into a zero-based offset: page 3 with a pageSize of 10 gives
	 * (3-1)*10 = 20, and page 1 gives 0.
	 */
	public final int getStartIndex() {
		if (page > 0) {
			return (page - 1) * pageSize;
		}
		return 0;
	}

	public final int getPage() {
		return page;
	}

	public final void setPage(final int page) {
		this.page = page;
	}

	/**
	 * Null when no aggregation was ever added; otherwise a new array in list order, which may be
	 * empty after setAggFields with an empty list.
	 */
	public final AggFieldVo[] getAggFieldAsArray() {
		if (aggFields == null) {
			return null;
		}
		return aggFields.toArray(new AggFieldVo[aggFields.size()]);
	}

	public final List<AggFieldVo> getAggFields() {
		return aggFields;
	}

	public final String[] getIncludeFields() {
		return includeFields;
	}

	public final void setIncludeFields(final String[] includeFields) {
		this.includeFields = includeFields;
	}

	public final String[] getExcludeFields() {
		return excludeFields;
	}

	public final void setExcludeFields(final String[] excludeFields) {
		this.excludeFields = excludeFields;
	}

	public final List<QueryFieldVo> getQueryFields() {
		return queryFields;
	}

	/**
	 * Returns the live AND list, both negated and non-negated entries, so changes through it
	 * affect later reads.
	 */
	public final List<FilterFieldVo> getFilterFields() {
		return filterFields;
	}

	/**
	 * AND 过滤中不带"非"标记的过滤条件
	 */
	@JsonIgnore
	public final FilterFieldVo[] getFilterFieldAsArray() {
		// Null when the AND list was never created, unlike an empty array when it exists but every
		// entry is negated.
		if (filterFields == null) {
			return null;
		}
		List<FilterFieldVo> mustFilterFields = new ArrayList<>(filterFields.size());
		for (FilterFieldVo mustFilterField : filterFields) {
			// A null non flag counts as false, so filters that never had setNon called are kept
			// here as positive conditions.
			if (null != mustFilterField.getNon() && mustFilterField.getNon()) {
				continue;
			}
			mustFilterFields.add(mustFilterField);
		}
		return mustFilterFields.toArray(new FilterFieldVo[mustFilterFields.size()]);
	}

	/**
	 * AND 过滤中带"非"标记的过滤条件
	 */
	public final FilterFieldVo[] getMustNoFilterFieldAsArray() {
		// The complement of getFilterFieldAsArray over the same list: every AND filter goes into
		// exactly one of the two arrays, decided by whether non is true.
		if (filterFields == null) {
			return null;
		}
		List<FilterFieldVo> mustNoFilterFields = new ArrayList<>(filterFields.size());
		for (FilterFieldVo mustFilterField : filterFields) {
			if (null != mustFilterField.getNon() && mustFilterField.getNon()) {
				mustNoFilterFields.add(mustFilterField);
			}
		}
		return mustNoFilterFields.toArray(new FilterFieldVo[mustNoFilterFields.size()]);
	}

	/**
	 * Returns the live list; entries are not split by the non flag here or in
	 * getOrFilterFieldAsArray.
	 */
	public final List<FilterFieldVo> getOrFilterFields() {
		return orFilterFields;
	}

	@JsonIgnore
	public final FilterFieldVo[] getOrFilterFieldAsArray() {
		if(orFilterFields == null){
			return null;
		}
		// Copies into a new array on each call, so changing the array does not change the list.
		return orFilterFields.toArray(new FilterFieldVo[orFilterFields.size()]);
	}

	public final List<SortFieldVo> getSortFields() {
		return sortFields;
	}

	public List<GeoDistanceFieldVo> getGeoDistanceFields() {
		return geoDistanceFields;
	}

	public boolean isUseScroll() {
		return useScroll;
	}

	public String getKeepAlive() {
		return keepAlive;
	}

	public List<GeoShapeFieldVo> getGeoShapeFields() {
		return geoShapeFields;
	}

	/**
	 * Scroll only takes effect if the consumer also reads keepAlive; the two are set
	 * independently.
	 */
	public void setUseScroll(final boolean useScroll) {
		this.useScroll = useScroll;
	}

	public void setKeepAlive(final String keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * The given list is stored as is, so later addFilters calls append to that same list object.
	 */
	public void setOrFilterFields(final List<FilterFieldVo> orFilterFields) {
		this.orFilterFields = orFilterFields;
	}

	public void setAggFields(final List<AggFieldVo> aggFields) {
		this.aggFields = aggFields;
	}

	public void setQueryFields(final List<QueryFieldVo> queryFields) {
		this.queryFields = queryFields;
	}

	/**
	 * Replaces the AND list wholesale; the list passed in becomes the list that addFilters appends
	 * to.
	 */
	public void setFilterFields(final List<FilterFieldVo> filterFields) {
		this.filterFields = filterFields;
	}

	/**
	 * Replaces all sorts; a null argument returns the list to its never-set state, after which
	 * addSorts creates a fresh list.
	 */
	public void setSortFields(final List<SortFieldVo> sortFields) {
		this.sortFields = sortFields;
	}

	public void setGeoDistanceFields(final List<GeoDistanceFieldVo> geoDistanceFields) {
		this.geoDistanceFields = geoDistanceFields;
	}

	public void setGeoShapeFields(final List<GeoShapeFieldVo> geoShapeFields) {
		this.geoShapeFields = geoShapeFields;
	}
}
