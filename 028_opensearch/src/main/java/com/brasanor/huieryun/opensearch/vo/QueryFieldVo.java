/*
 * Describes one keyword clause of a search: the keyword, the index fields it is matched against, a
 * boost weight, a logical operator that defaults to AND, and an escape flag that defaults to
 * false. Instances come from the static query factories, which check the keyword and field names
 * before calling the protected constructor. The two-argument query passes a boost of 1.0 on to the
 * three-argument one, so every factory-built object goes through the same checks. The setters
 * change values later without any check.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.LogicalSymbol;
import com.brasanor.lang.BusinessRuntimeException;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <strong>实现功能:</strong>
 * <p>查询字段类</p>
 *
 */
@ApiModel(value = "QueryField", description = "查询字段类")
public class QueryFieldVo {
    
    /**
     * 进行关键字匹配的索引字段
     */
    @ApiModelProperty("进行关键字匹配字段名")
    protected String[] queryFields;
    
    /**
     * 查询关键字
     */
    @ApiModelProperty("关键字")
    protected String keyWord;
    
    /**
     * 进行关键字匹配的搜索命中的比率
     */
    @ApiModelProperty("命中比率")
    protected float boost = 1.0f;
    
    /**
     * 逻辑操作符
     */
    @ApiModelProperty(value = "逻辑操作符", dataType = "LogicalSymbol")
    protected LogicalSymbol logicalSymbol = LogicalSymbol.AND;
    
    /**
     * 是否转义
     */
    @ApiModelProperty("对关键字进行转义")
    protected boolean escape = false;
    
    /**
     * @param keyWord 关键字
     * @param boots 关键字命中权重
     * @param queryFields 匹配字段
     */
    protected QueryFieldVo(String keyWord, float boots, String... queryFields) {
        // Stores the varargs array as passed, so edits the caller later makes to that array change
        // queryFields here. logicalSymbol and escape keep their field defaults.
        this.queryFields = queryFields;
        this.keyWord = keyWord;
        this.boost = boots;
    }
    
    
    /**
     * 
     * <p>添加关键字查询</p>
     * @param keyWord 关键字
     * @param fields 哪些列，java泛化类型，可以支持一个或多个
     * @return 查询字段对象
     */
    @ApiOperation(value = "添加关键字查询", response = Void.class)
    @ApiImplicitParams({
        @ApiImplicitParam(name = "keyWord", value = "关键字", dataType = "String", required = true),
        @ApiImplicitParam(name = "fields", value = "哪些列，Java泛化类型，可以支持一个或多个", dataType = "String", required = true)
    })
    public final static QueryFieldVo query(String keyWord, String... fields) {
        // Delegates with a weight of 1.0, the same value as the field default.
        return query(keyWord, 1.0f, fields);
    }
    
    /**
     * 
     * <p>添加关键字查询</p>
     * @param keyWord 关键字
     * @param boots 关键字命中权重
     * @param fields 哪些列，java泛化类型，可以支持一个或多个
     * @return 查询字段对象
     */
    @ApiOperation(value = "添加关键字查询", response = Void.class)
    @ApiImplicitParams({
        @ApiImplicitParam(name = "keyWord", value = "关键字", dataType = "String", required = true),
        @ApiImplicitParam(name = "boots", value = "关键命中权重", dataType = "float", required = true),
        @ApiImplicitParam(name = "fields", value = "哪些列，Java泛化类型，可以支持一个或多个", dataType = "String", required = true)
    })
    public final static QueryFieldVo query(String keyWord, float boots, String... fields) {
        // isEmpty rejects null and "", but a whitespace-only keyword such as " " gets through,
        // unlike the isBlank checks the other classes here use on names.
        if (StringUtils.isEmpty(keyWord)) {
            throw new BusinessRuntimeException("关键字不能为空！");
        }
        // isAnyEmpty is true when any field is null or "", so query("k", "title", "") throws. An
        // empty fields array gives false, so a keyword with zero fields passes.
        if (StringUtils.isAnyEmpty(fields)) {
            throw new BusinessRuntimeException(String.format("搜索字段值不能为空！字段名：%s", keyWord));
        }
        // Boost is not range-checked; zero or negative weights are stored as given.
        return new QueryFieldVo(keyWord, boots, fields);
    }
    
    
    /**
     * 获取进行关键字匹配的索引字段
     * @return 返回 queryFields
     */
    public String[] getQueryFields() {
    
        // Returns the stored array itself, not a copy.
        return queryFields;
    }
    
    
    /**
     * 获取查询关键字
     * @return 返回 keyWord
     */
    public String getKeyWord() {
    
        return keyWord;
    }
    
    
    /**
     * 获取进行关键字匹配的搜索命中的比率
     * @return 返回 boost
     */
    public float getBoost() {
    
        return boost;
    }
    
    
    /**
     * 获取逻辑操作符
     * @return 返回 logicalSymbol
     */
    public LogicalSymbol getLogicalSymbol() {
    
        return logicalSymbol;
    }
    
    
    
    /**
     * 获取是否转义
     * @return 返回 escape
     */
    public boolean isEscape() {
    
        return escape;
    }
    
    
    /**
     * 设置进行关键字匹配的索引字段
     *
     * @param queryFields
     */
    
    public void setQueryFields(final String[] queryFields) {
        this.queryFields = queryFields;
    }
    
    
    /**
     * 设置查询关键字
     *
     * @param keyWord
     */
    
    public void setKeyWord(final String keyWord) {
        this.keyWord = keyWord;
    }
    
    
    /**
     * 设置进行关键字匹配的搜索命中的比率
     *
     * @param boost
     */
    
    public void setBoost(final float boost) {
        this.boost = boost;
    }
    
    
    /**
     * 设置逻辑操作符
     *
     * @param logicalSymbol
     */
    
    public void setLogicalSymbol(final LogicalSymbol logicalSymbol) {
        // Accepts null, which replaces the AND default.
        this.logicalSymbol = logicalSymbol;
    }
    
    
    /**
     * 设置是否转义
     *
     * @param escape
     */
    
    public void setEscape(final boolean escape) {
        this.escape = escape;
    }
    
    
    
}
