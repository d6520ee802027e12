/*
 * Builds the filter conditions of a search request as plain serialisable objects. Static factories
 * validate the field name and value, then fill one value slot and set a FilterType tag: exists,
 * term, in, range, and prefix, wildcard and regexp, which all three reuse equalValue. A compound
 * node carries no field of its own. Children are attached with addSubFilterFieldVos, which sorts
 * each child by its own logical symbol into an AND list or an OR list, so trees of any depth can
 * be built. Null slots are left out of JSON output, so a serialised filter shows only the values
 * its type uses.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.LogicalSymbol;
import com.brasanor.lang.BusinessRuntimeException;
import com.fasterxml.jackson.annotation.JsonIgnore;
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
 * 过滤字段类
 */
@ApiModel(value = "FilterFieldVo", description = "过滤字段类")
public class FilterFieldVo extends CommonFiledVo {

    /**
     * Format template for a missing value; each factory fills the placeholder with the field name,
     * so a failing filter on "price" produces a message naming price.
     */
    protected static final String FILTER_VALUE_NOT_NULL_TIP = "过滤值不能为空！字段名：%s";
    /**
     * Shared by every factory that takes a field name; compound takes none and so never raises it.
     */
    protected static final String FILTER_FIELD_NAME_NOT_NULL_TIP = "过滤字段名不能为空！";

    /**
     * Holds the exact value for TERM, and also the pattern text for PREFIX, WILDCARD and REGEXP,
     * since those factories write their likeValue here.
     */
    @ApiModelProperty("字段值（等于）")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String equalValue;

    /**
     * Set only by the in factories, which reject null or empty input; the caller's array reference
     * is stored as is, so changing that array afterwards changes the filter.
     */
    @ApiModelProperty("字段值（数组，多值任意匹配）")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String[] inValues;

    /**
     * Inclusive lower bound of a RANGE; may be null when only toValue is given, which leaves the
     * range open below.
     */
    @ApiModelProperty("字段值（大于或等于）")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String fromValue;

    /**
     * Exclusive upper bound of a RANGE; may be null when only fromValue is given, e.g.
     * range("age", "18", null) keeps every value from 18 up.
     */
    @ApiModelProperty("字段值（小于）")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String toValue;

    /**
     * Defaults to AND, and every field factory overwrites it with the symbol passed in; a parent's
     * addSubFilterFieldVos reads this value to decide which child list the filter joins.
     */
    @ApiModelProperty(value = "逻辑操作符", dataType = "LogicalSymbol")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected LogicalSymbol logicalSymbol = LogicalSymbol.AND;

    /**
     * Tag telling readers which value slot is meaningful; each factory sets exactly one type.
     */
    @ApiModelProperty(value = "过滤类型", dataType = "FilterType")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected FilterType filterType;

    /**
     * Children whose own symbol is AND; stays null until the first such child is added, so a
     * filter without children serialises without this key.
     */
    @ApiModelProperty(value = "子过滤条件(与组合)", dataType = "List")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected List<FilterFieldVo> subFilterFields;

    /**
     * Children whose symbol is anything other than AND; created lazily in the same way as
     * subFilterFields.
     */
    @ApiModelProperty(value = "子过滤条件(或组合)", dataType = "List")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected List<FilterFieldVo> subOrFilterFields;

    /**
     * Left null by every factory here; it is set only through setNon or from JSON.
     */
    @ApiModelProperty(value = "逻辑非操作符", dataType = "Boolean")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Boolean non;

    /**
     * 构造函数设置为protected
     */
    protected FilterFieldVo() {
        // Protected, so outside code gets instances through the static factories, which are where
        // validation happens.
        super();
    }

    /**
     * Shorthand that passes AND; the two-argument overload does the checks.
     */
    @ApiOperation(value = "添加字段值不为空过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true) })
    public final static FilterFieldVo exists(String fieldName) {
        return exists(fieldName, LogicalSymbol.AND);

    }

    @ApiOperation(value = "添加字段值不为空过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "逻辑操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo exists(String fieldName, LogicalSymbol logicalSymbol) {

        // Only the field name is checked; an EXISTS filter needs no value, so every value slot
        // stays null.
        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        // Each factory builds a fresh instance, so two calls never return the same object.
        FilterFieldVo filter = new FilterFieldVo();
        filter.fieldName = fieldName;
        filter.logicalSymbol = logicalSymbol;
        filter.filterType = FilterType.EXISTS;

        return filter;
    }

    /**
     * Shorthand that passes AND; all validation lives in the three-argument overload.
     */
    @ApiOperation(value = "构建单值等于过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true) })
    public final static FilterFieldVo equal(String fieldName, String equalValue) {
        return equal(fieldName, equalValue, LogicalSymbol.AND);
    }

    @ApiOperation(value = "单值等于过滤，该方法用于支持组合（AND / OR）过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo equal(String fieldName, String equalValue, LogicalSymbol logicalSymbol) {

        // Blank means null, empty or whitespace only, so a name of "  " is rejected just like
        // null.
        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        // The value follows the same blank rule: equal("status", " ") throws with a message naming
        // status.
        if (StringUtils.isBlank(equalValue)) {
            throw new BusinessRuntimeException(String.format(FILTER_VALUE_NOT_NULL_TIP, fieldName));
        }

        FilterFieldVo filter = new FilterFieldVo();
        filter.fieldName = fieldName;
        filter.equalValue = equalValue;
        filter.logicalSymbol = logicalSymbol;
        // TERM marks equalValue as the slot to read.
        filter.filterType = FilterType.TERM;

        return filter;
    }

    /**
     * Array form with AND, handed to the three-argument array overload.
     */
    @ApiOperation(value = "添加多值任意一个等于过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "inValues", value = "字段值（数组）", dataType = "String", required = true) })
    public final static FilterFieldVo in(String fieldName, String[] inValues) {
        return in(fieldName, inValues, LogicalSymbol.AND);
    }

    /**
     * List form with AND; it converts to an array through the list overload below.
     */
    @ApiOperation(value = "添加多值任意一个等于过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "inValues", value = "字段值（数组）", dataType = "List<String>", required = true) })
    public final static FilterFieldVo in(String fieldName, List<String> inValues) {
        return in(fieldName, inValues, LogicalSymbol.AND);
    }

    @ApiOperation(value = "添加多值任意一个等于过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "inValues", value = "字段值（数组）", dataType = "List<String>", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "逻辑操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo in(String fieldName, List<String> inValues, LogicalSymbol logicalSymbol) {

        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        // The list is checked here before conversion because toArray cannot be called on null; an
        // empty list is rejected rather than turned into an empty array.
        if (inValues == null || inValues.isEmpty()) {
            throw new BusinessRuntimeException(String.format(FILTER_VALUE_NOT_NULL_TIP, fieldName));
        }

        // Copies the list into a new String array sized to the list and reuses the array overload,
        // which repeats the name and emptiness checks and builds the TERMS filter; the list itself
        // is not retained, so later changes to it do not reach the filter.
        return in(fieldName, inValues.toArray(new String[inValues.size()]), logicalSymbol);
    }

    @ApiOperation(value = "添加多值任意一个等于过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "inValues", value = "字段值（数组）", dataType = "String", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "逻辑操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo in(String fieldName, String[] inValues, LogicalSymbol logicalSymbol) {

        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        // Only the array itself is checked, not its elements, so an array such as {"a", null}
        // passes and both entries are stored.
        if (inValues == null || inValues.length == 0) {
            throw new BusinessRuntimeException(String.format(FILTER_VALUE_NOT_NULL_TIP, fieldName));
        }

        FilterFieldVo filter = new FilterFieldVo();
        filter.fieldName = fieldName;
        // The reference is kept rather than copied.
        filter.inValues = inValues;
        filter.logicalSymbol = logicalSymbol;
        filter.filterType = FilterType.TERMS;

        return filter;
    }

    /**
     * Shorthand with AND for a RANGE filter.
     */
    @ApiOperation(value = "添加区间过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "fromValue", value = "字段值（大于等于）", dataType = "String", required = true),
            @ApiImplicitParam(name = "toValue", value = "字段值（小于）", dataType = "String", required = true) })
    public final static FilterFieldVo range(String fieldName, String fromValue, String toValue) {
        return range(fieldName, fromValue, toValue, LogicalSymbol.AND);
    }

    @ApiOperation(value = "区间过滤，该方法用于支持组合（AND / OR）过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "fromValue", value = "字段值（大于等于）", dataType = "String", required = true),
            @ApiImplicitParam(name = "toValue", value = "字段值（小于）", dataType = "String", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "逻辑操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo range(String fieldName, String fromValue, String toValue, LogicalSymbol logicalSymbol) {

        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        // Throws only when neither bound is present; one bound alone is enough, so range("price",
        // null, "100") builds an upper-bounded filter with fromValue null.
        if (StringUtils.isBlank(fromValue) && StringUtils.isEmpty(toValue)) {
            throw new BusinessRuntimeException(String.format("过滤字段不能全部为空！字段名：%s", fieldName));
        }

        FilterFieldVo filter = new FilterFieldVo();
        filter.fieldName = fieldName;
        filter.fromValue = fromValue;
        filter.toValue = toValue;
        filter.logicalSymbol = logicalSymbol;
        // Both bounds are stored as strings exactly as passed, without parsing.
        filter.filterType = FilterType.RANGE;

        return filter;
    }

    /**
     * Shorthand with AND for a PREFIX filter.
     */
    @ApiOperation(value = "构建单值前缀匹配", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
    public final static FilterFieldVo prefix(String fieldName, String likeValue) {
        return prefix(fieldName, likeValue, LogicalSymbol.AND);
    }

    @ApiOperation(value = "单值前缀匹配，该方法用于支持组合（AND / OR）过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo prefix(String fieldName, String likeValue, LogicalSymbol logicalSymbol) {

        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        if (StringUtils.isBlank(likeValue)) {
            throw new BusinessRuntimeException(String.format(FILTER_VALUE_NOT_NULL_TIP, fieldName));
        }

        FilterFieldVo filter = new FilterFieldVo();
        filter.fieldName = fieldName;
        // The prefix text goes into equalValue; there is no separate slot, so filterType alone
        // tells a PREFIX value from a TERM value.
        filter.equalValue = likeValue;
        filter.logicalSymbol = logicalSymbol;
        filter.filterType = FilterType.PREFIX;

        return filter;
    }

    /**
     * Builds a WILDCARD filter with AND through the three-argument overload.
     */
    @ApiOperation(value = "构建单值前缀匹配", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
    public final static FilterFieldVo wildcard(String fieldName, String likeValue) {
        return wildcard(fieldName, likeValue, LogicalSymbol.AND);
    }

    @ApiOperation(value = "单值通配符匹配，该方法用于支持组合（AND / OR）过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo wildcard(String fieldName, String likeValue, LogicalSymbol logicalSymbol) {

        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        if (StringUtils.isBlank(likeValue)) {
            throw new BusinessRuntimeException(String.format(FILTER_VALUE_NOT_NULL_TIP, fieldName));
        }

        FilterFieldVo filter = new FilterFieldVo();
        filter.fieldName = fieldName;
        // Shares equalValue as prefix does; wildcard characters in likeValue are stored untouched.
        filter.equalValue = likeValue;
        filter.logicalSymbol = logicalSymbol;
        filter.filterType = FilterType.WILDCARD;

        return filter;
    }

    /**
     * Shorthand with AND for a REGEXP filter.
     */
    @ApiOperation(value = "单值正则表达式匹配", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true) })
    public final static FilterFieldVo regexp(String fieldName, String likeValue) {
        return regexp(fieldName, likeValue, LogicalSymbol.AND);
    }

    @ApiOperation(value = "单值正则表达式，该方法用于支持组合（AND / OR）过滤", response = FilterFieldVo.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
            @ApiImplicitParam(name = "likeValue", value = "字段值", dataType = "String", required = true),
            @ApiImplicitParam(name = "logicalSymbol", value = "布尔操作符", dataType = "LogicalSymbol", required = true) })
    public final static FilterFieldVo regexp(String fieldName, String likeValue, LogicalSymbol logicalSymbol) {

        if (StringUtils.isBlank(fieldName)) {
            throw new BusinessRuntimeException(FILTER_FIELD_NAME_NOT_NULL_TIP);
        }

        if (StringUtils.isBlank(likeValue)) {
            throw new BusinessRuntimeException(String.format(FILTER_VALUE_NOT_NULL_TIP, fieldName));
        }

        FilterFieldVo filter = new FilterFieldVo();
        filter.fieldName = fieldName;
        // The pattern string is stored without being compiled or checked here, so a malformed
        // expression is accepted at this point.
        filter.equalValue = likeValue;
        filter.logicalSymbol = logicalSymbol;
        filter.filterType = FilterType.REGEXP;

        return filter;
    }

    /**
     * Builds an empty grouping node with no field name and no values, and, unlike the other
     * factories, runs no checks, so the symbol is stored as given. Children go in afterwards
     * through addSubFilterFieldVos. If this node will itself be added as a child, its symbol must
     * be non-null, because the parent calls equals on it.
     */
    public final static FilterFieldVo compound(LogicalSymbol logicalSymbol) {

        FilterFieldVo filter = new FilterFieldVo();
        filter.logicalSymbol = logicalSymbol;
        filter.filterType = FilterType.COMPOUND;

        return filter;
    }

    /**
     * Getter method for property <tt>equalValue</tt>.
     * 
     * @return property value of equalValue
     */
    public final String getEqualValue() {
        return equalValue;
    }

    /**
     * Setter method for property <tt>equalValue</tt>.
     * 
     * @param equalValue
     *            value to be assigned to property equalValue
     */
    public final void setEqualValue(String equalValue) {
        // The setters bypass the factory checks, so a value set here may be blank or null.
        this.equalValue = equalValue;
    }

    /**
     * Getter method for property <tt>inValues</tt>.
     * 
     * @return property value of inValues
     */
    public final String[] getInValues() {
        return inValues;
    }

    /**
     * Setter method for property <tt>inValues</tt>.
     * 
     * @param inValues
     *            value to be assigned to property inValues
     */
    public final void setInValues(String[] inValues) {
        this.inValues = inValues;
    }

    /**
     * Getter method for property <tt>fromValue</tt>.
     * 
     * @return property value of fromValue
     */
    public final String getFromValue() {
        return fromValue;
    }

    /**
     * Setter method for property <tt>fromValue</tt>.
     * 
     * @param fromValue
     *            value to be assigned to property fromValue
     */
    public final void setFromValue(String fromValue) {
        this.fromValue = fromValue;
    }

    /**
     * Getter method for property <tt>toValue</tt>.
     * 
     * @return property value of toValue
     */
    public final String getToValue() {
        return toValue;
    }

    /**
     * Setter method for property <tt>toValue</tt>.
     * 
     * @param toValue
     *            value to be assigned to property toValue
     */
    public final void setToValue(String toValue) {
        this.toValue = toValue;
    }

    /**
     * Getter method for property <tt>logicalSymbol</tt>.
     * 
     * @return property value of logicalSymbol
     */
    public final LogicalSymbol getLogicalSymbol() {
        return logicalSymbol;
    }

    /**
     * Setter method for property <tt>logicalSymbol</tt>.
     * 
     * @param logicalSymbol
     *            value to be assigned to property logicalSymbol
     */
    public final void setLogicalSymbol(LogicalSymbol logicalSymbol) {
        this.logicalSymbol = logicalSymbol;
    }

    /**
     * Getter method for property <tt>filterType</tt>.
     * 
     * @return property value of filterType
     */
    public final FilterType getFilterType() {
        return filterType;
    }

    /**
     * Setter method for property <tt>filterType</tt>.
     * 
     * @param filterType
     *            value to be assigned to property filterType
     */
    public final void setFilterType(FilterType filterType) {
        // Changing the type neither moves nor clears the value slots; the caller must keep the
        // filled slots consistent with the new type.
        this.filterType = filterType;
    }

    /**
     * Getter method for property <tt>non</tt>.
     * 
     * @return property value of non
     */
    public final Boolean getNon() {
        return non;
    }

    /**
     * Setter method for property <tt>non</tt>.
     * 
     * @param non
     *            value to be assigned to property non
     */
    public final void setNon(Boolean non) {
        this.non = non;
    }

    /**
     * 添加 与|或过滤
     * 
     * @param subFilterFieldVos
     */
    public final void addSubFilterFieldVos(FilterFieldVo... subFilterFieldVos) {

        // A null or empty argument list is a no-op, so calling addSubFilterFieldVos() with no
        // arguments leaves both lists null.
        if (subFilterFieldVos == null || subFilterFieldVos.length == 0) {
            return;
        }

        // Children keep their argument order and duplicates are not removed; passing the same
        // filter twice stores it twice.
        for (FilterFieldVo filterFieldVo : subFilterFieldVos) {

            // Routing uses each child's own symbol, not this node's. Only AND goes to
            // subFilterFields, and any other value goes to the OR list. Each child and its symbol
            // must be non-null, since equals is called on the symbol.
            if (filterFieldVo.getLogicalSymbol().equals(LogicalSymbol.AND)) {

                // Called before every add; it does nothing once the list exists, so earlier
                // children are kept.
                initFilterFields();
                this.subFilterFields.add(filterFieldVo);
            } else {

                initOrFilterFields();
                this.subOrFilterFields.add(filterFieldVo);
            }
        }
    }

    /***
     * 实例化 or 过滤字段
     */
    protected final void initOrFilterFields() {

        // The capacity of 5 only sizes the first backing array; the list grows past it as needed.
        if (subOrFilterFields == null) {
            this.subOrFilterFields = new ArrayList<FilterFieldVo>(5);
        }
    }

    /**
     * AND counterpart of initOrFilterFields; protected final, so subclasses may call it but cannot
     * override it.
     */
    protected final void initFilterFields() {

        if (subFilterFields == null) {
            this.subFilterFields = new ArrayList<FilterFieldVo>(5);
        }
    }

    /**
     * Getter method for property <tt>subFilterFields</tt>.
     * 
     * @return property value of subFilterFields
     */
    public final List<FilterFieldVo> getSubFilterFields() {
        return subFilterFields;
    }

    /**
     * JsonIgnore keeps this out of JSON, so only the list getter serialises the children. Returns
     * null, not an empty array, when no AND child was ever added. Otherwise it returns a new array
     * of the current children, so writing into that array does not touch the list.
     */
    @JsonIgnore
    public final FilterFieldVo[] getSubFilterFieldAsArray() {

        if (subFilterFields == null) {
            return null;
        }

        return subFilterFields.toArray(new FilterFieldVo[subFilterFields.size()]);
    }

    /**
     * Getter method for property <tt>subOrFilterFields</tt>.
     * 
     * @return property value of subOrFilterFields
     */
    public final List<FilterFieldVo> getSubOrFilterFields() {
        return subOrFilterFields;
    }

    /**
     * Same contract for the OR children: null until one is added, otherwise a new array snapshot
     * excluded from JSON.
     */
    @JsonIgnore
    public final FilterFieldVo[] getSubOrFilterFieldAsArray() {

        if (subOrFilterFields == null) {
            return null;
        }

        return subOrFilterFields.toArray(new FilterFieldVo[subOrFilterFields.size()]);
    }

    /**
     * Tag values stored in filterType. The factories above set TERM, TERMS, RANGE, EXISTS, REGEXP,
     * WILDCARD, PREFIX and COMPOUND, while NESTED is reached only through setFilterType or JSON
     * input.
     */
    @ApiModel(value = "FilterType", description = "过滤类型枚举类")
    public static enum FilterType {

        /***
         * 单值等值匹配
         */
        TERM,

        /***
         * 存在多值的等值匹配
         */
        TERMS,

        /***
         * 区间比较过滤
         */
        RANGE,

        /***
         * 嵌套对象类型
         */
        NESTED,

        /***
         * 值存在
         */
        EXISTS,

        /***
         * 正则表达式
         */
        REGEXP,

        /***
         * 模糊匹配
         */
        WILDCARD,

        /***
         * 前缀匹配
         */
        PREFIX,

        /***
         * 组合使用
         */
        COMPOUND;
    }

}
