/*
 * Describes a search over one index name and type name that picks documents by a list of ids, by
 * equality filters, or by both. Filters are added one at a time through addEqualFilter, which
 * creates the list on first use and joins each filter with AND, or are replaced all at once
 * through setFilterFields. validate must pass before use: it requires both names and at least one
 * of ids or filters. For every failure, throwErrorTip logs and throws one message naming the index
 * and type.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.LogicalSymbol;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.vo.BaseVo;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <strong>实现功能:</strong>
 * <p>表级搜索对象</p>
 *
 */
public class SearchConditionVo extends BaseVo {

	/**
     * 序列化版本号
     */
    protected static final long serialVersionUID = -3699492508527928233L;

    protected static final Logger logger = LoggerFactory.getLogger(SearchConditionVo.class);

    /**
     * Filled by throwErrorTip with indexName and then typeName.
     */
    protected static final String DATA_INVALID = "上传数据传入参数不合法：indexName=%s typeName=%s";

    /**
     * 索引名称
     */
    @ApiModelProperty("索引文档名称")
    protected String indexName;

    /**
     * 索引类型名称
     */
    @ApiModelProperty("索引文档类型名称")
    protected String typeName;

    /**
     * Document ids; validate treats an empty array the same as null.
     */
    @ApiModelProperty("索引UUID集合==_id")
    protected String[] ids;

    /**
     * validate never checks this, so null is allowed.
     */
    @ApiModelProperty("路由键")
    protected String routing;

    /**
     * 过滤字段列表
     */
    @ApiModelProperty(value = "过滤字段列表", dataType = "List<FilterField>", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected List<FilterFieldVo> filterFields;

	/**
	 * <p>初始化索引名称、名类</p>
	 * @param indexName 索引名称
	 * @param typeName 索引类型名
	 */
	public SearchConditionVo(String indexName, String typeName) {
		// Leaves ids, routing and filters null, so validate throws until ids or a filter is
		// supplied.
		this.indexName = indexName;
		this.typeName = typeName;
	}
	
    /**
     * 
     * <p>添加单值等于过滤</p>
     * @param fieldName 字段名
     * @param equalValue 字段值
     */
    @ApiOperation(value = "添加单值等于过滤", response = Void.class)
    @ApiImplicitParams( {  
        @ApiImplicitParam(name = "fieldName", value = "字段名", dataType = "String", required = true),
        @ApiImplicitParam(name = "equalValue", value = "字段值", dataType = "String", required = true)
     })
    public final void addEqualFilter(String fieldName, String equalValue) {
        // Must run first, because filterFields stays null until the first filter is added or
        // setFilterFields is called.
        initFilterFields();
        // Each call appends, so adding the same field twice gives two filters, both joined with
        // AND.
        filterFields.add(FilterFieldVo.equal(fieldName, equalValue, LogicalSymbol.AND));
    }
    

    protected final void initFilterFields() {
        if (filterFields == null) {
            // A capacity of 2 is only the starting size; the ArrayList grows past it as needed.
            filterFields = new ArrayList<FilterFieldVo>(2);
        }
    }


    public final List<FilterFieldVo> getFilterFields() {
        // Returns the live list, so edits made through it change this object's filters.
        return filterFields;
    }

    public void setFilterFields(List<FilterFieldVo> filterFields) {
        // Accepts null or any list; the next addEqualFilter then either starts a new list or
        // appends to the one given here.
        this.filterFields = filterFields;
    }
	
	 /**
     * 获取索引名称
     * @return 返回indexName
     */
    public final String getIndexName() {
        return indexName;
    }

    /**
     * 设置索引名称
     * @param indexName
     */
    public final void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /**
     * 获取索引类型名
     * @return 返回typeName
     */
    public final String getTypeName() {
        return typeName;
    }

    /**
     * 设置索引类型名
     * @param typeName
     */
    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

	
	/**
	 * 获取索引UUID集合==_id
	 * @return 返回 ids
	 */
	public final String[] getIds() {
	
		return ids;
	}

	/**
	 * 设置索引UUID集合==_id
	 * @param ids 
	 */
	public final void setIds(String[] ids) {
	
		this.ids = ids;
	}

	
	/**
	 * 获取路由键
	 * @return 返回 routing
	 */
	public final String getRouting() {
	
		return routing;
	}

	/**
	 * 设置路由键
	 * @param routing 
	 */
	public final void setRouting(String routing) {
	
		this.routing = routing;
	}

	/**
     * 
     * <p>对对象进行初步校验</p>
     */
    public final void validate() {
        // isBlank treats null, empty and whitespace-only names alike.
        if (StringUtils.isBlank(indexName) || StringUtils.isBlank(typeName)) {
            throwErrorTip();
        }
    	
    	// Passes when either source is non-empty: ids {"x"} with no filters passes, but an empty
    	// ids array with an empty filter list counts as nothing and throws.
    	if ((ids == null || ids.length == 0) && 
    			(filterFields == null || filterFields.isEmpty())) {
            throwErrorTip();
        }
        
    }


    /**
     * 
     * <p>拼装错误信息</p>
     */
    protected final void throwErrorTip() {
        // Null names are printed as "null" in the message.
        String message = String.format(DATA_INVALID, indexName, typeName);
        logger.error(message);
        // 不合法，报错
        throw new BusinessRuntimeException(message);
    }


}
