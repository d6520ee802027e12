/*
 * Holds one page of search hits as raw field maps, together with the aggregation results and an
 * optional scroll id. Lombok's @Data generates the plain accessors for these fields. The explicit
 * methods add to that: two derive paging figures from totalSize, startIndex and pageSize, two turn
 * docValues into typed lists, and three look up aggResults by field name. The lookups return the
 * first AggResult whose name matches, and return null when nothing is found.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.api.RowMapper;
import com.brasanor.util.JacksonUtil;
import com.brasanor.vo.BaseVo;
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

import lombok.Data;

import org.springframework.util.StringUtils;

/**
 * 搜索结果定义
 */
@ApiModel(value = "SearchResultVo", description = "搜索结果集定义")
@Data
public class SearchResultVo extends BaseVo {

    /**
     * Java serialization finds this field by its name, type and static final modifiers, so being
     * protected rather than private does not affect versioning.
     */
    protected static final long serialVersionUID = -2456700009882000477L;

    /**
     * 总行数 
     */
    @ApiModelProperty(value = "总行数")
    protected long totalSize;

    /**
     * 索引文档起始行
     */
    @ApiModelProperty(value = "索引文档起始行")
    protected int startIndex;

    /**
     * 索引文档行数
     */
    @ApiModelProperty(value = "索引文档行数")
    protected int pageSize;

    /**
     * 索引文档结果集
     */
    @ApiModelProperty(value = "索引文档结果集")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected List<Map<String, Object>> docValues;

    /**
     * 聚合结果集
     */
    @ApiModelProperty(value = "聚合结果集")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected List<AggResult> aggResults;

    /**
     * ElasticSearch游标实例ID
     */
    @ApiModelProperty(value = "ElasticSearch游标实例ID")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String scrollId;

    /**
     * Turns the zero-based startIndex into a one-based page number, and yields page 1 when
     * pageSize is 0 so the division cannot throw.
     */
    public final int getCurrentPage() {
        if (this.pageSize == 0) {
            return 1;
        }

        // Integer division rounds down, so an offset inside a page still maps to that page:
        // startIndex 20 or 25 with pageSize 10 gives 3.
        return (this.startIndex / this.pageSize) + 1;
    }

    /**
     * The zero check matters for totalSize 0 too, because the formula below would give (0 - 1) /
     * 10 + 1 = 1 page, as Java truncates -1 / 10 to 0.
     */
    public final Long getTotalPageNum() {
        if (this.totalSize == 0 || this.pageSize == 0) {
            return 0L;
        }

        // This is ceiling division: totalSize 25 with pageSize 10 gives 24 / 10 + 1 = 3, while 20
        // gives 19 / 10 + 1 = 2, with no extra empty page for an exact multiple.
        return (this.totalSize - 1) / this.pageSize + 1;
    }

    /**
     * 按指定数据行转换器进行数据转换为指定对象列表
     * @param rowMapper 类型转换器
     * @return  List<T> 对象列表
     */
    @ApiOperation(value = "按指定数据行转换器进行数据转换为指定对象列表", response = List.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "rowMapper", value = "类型转换器", dataType = "RowMapper<T>", required = true) })
    @ApiResponses(value = { @ApiResponse(code = 200, message = "List<T> 对象列表") })
    @JsonIgnore
    public final <T> List<T> getDocValues(RowMapper<T> rowMapper) {
        // A missing or empty hit list gives a new, modifiable empty list rather than null, and
        // rowMapper is never called.
        if (this.docValues == null || this.docValues.isEmpty()) {
            return new ArrayList<T>(0);
        }

        // The mapper is called once per hit, in hit order, so the result lines up index by index
        // with docValues; whatever the mapper returns, null included, is added as is.
        List<T> resultList = new ArrayList<T>(this.docValues.size());
        for (Map<String, Object> docValue : this.docValues) {
            T obj = rowMapper.mapRow(docValue);
            resultList.add(obj);
        }

        return resultList;
    }

    /**
     * 按指定数据行转换器进行数据转换为指定对象列表
     * @param valueTypeRef 类型转换器
     * @return  List<T> 对象列表
     */
    @ApiOperation(value = "按指定数据行转换器进行数据转换为指定对象列表（须跟文档JSON结构匹配对象）", response = List.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "valueTypeRef", value = "类型转换器", dataType = "TypeReference<List<T>>", required = true) })
    @ApiResponses(value = { @ApiResponse(code = 200, message = "List<T> 对象列表") })
    @JsonIgnore
    public final <T> List<T> getDocValues(TypeReference<List<T>> valueTypeRef) {
        if (this.docValues == null || this.docValues.isEmpty()) {
            return new ArrayList<T>(0);
        }

        // The hits are written to JSON and read back into the target type, so field names and
        // value types in the documents decide whether the mapping succeeds.
        return JacksonUtil.readValue(JacksonUtil.toJson(this.docValues), valueTypeRef);
    }

    /**
     * 获取聚合结果集
     * @param fieldName 字段名 
     * @return  String[] 字段名称列表
     */
    @ApiOperation(value = "获取聚合结果集", response = String.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名称", dataType = "String", required = true) })
    @ApiResponses(value = { @ApiResponse(code = 200, message = "String[] 字段名称列表") })
    @JsonIgnore
    public final String[] getAggResultFieldValues(String fieldName) {
        // Unlike getDocValues, the aggregation lookups return null rather than an empty value when
        // they find nothing, so callers must check for null.
        if (StringUtils.isEmpty(fieldName)) {
            return null;
        }

        if (this.aggResults == null) {
            return null;
        }

        // Only the first AggResult with this field name is used; later entries with the same name
        // are never reached.
        for (AggResult aggResult : this.aggResults) {
            if (aggResult.getFieldName().equals(fieldName)) {
                return aggResult.getFieldValues();
            }
        }

        return null;
    }

    /**
     * 获取嵌套型聚合结果集
     * @param fieldName 字段名称
     * @param subFieldName  嵌套字段名称
     * @return  Map<String, List<String>>  key为字段名称，List为嵌套字段名称列表
     */
    @ApiOperation(value = "获取嵌套型聚合结果集", response = Map.class)
    @ApiImplicitParams({ @ApiImplicitParam(name = "fieldName", value = "字段名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "subFieldName", value = "嵌套字段名称", dataType = "String", required = true) })
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Map<String,List<String>> key为字段名称，List为嵌套字段名称列表") })
    @JsonIgnore
    public final Map<String, List<String>> getNestedAggResultFieldValues(String fieldName, String subFieldName) {
        if (StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(subFieldName)) {
            return null;
        }

        if (this.aggResults == null) {
            return null;
        }

        for (AggResult aggResult : this.aggResults) {
            // Both conditions must hold, so an entry with the right name but without the sub-field
            // is skipped and the search goes on to later entries.
            if (aggResult.getFieldName().equals(fieldName) && aggResult.isExistsFieldValues(subFieldName)) {
                return aggResult.getFieldValues(subFieldName);
            }
        }

        return null;
    }

    /**
     * 获取聚合结果项列表
     * @param fieldName 字段名称
     * @return List<AggResultItem> 聚合结果项列表
     */
    public final List<AggResultItem> getAggResultItems(String fieldName) {
        if (StringUtils.isEmpty(fieldName)) {
            return null;
        }

        if (this.aggResults == null) {
            return null;
        }

        // Follows the same first-match-by-name rule as getAggResultFieldValues, but returns the
        // item objects instead of bare values.
        for (AggResult aggResult : this.aggResults) {
            if (aggResult.getFieldName().equals(fieldName)) {
                return aggResult.getAggResultItems();
            }
        }

        return null;
    }
}
