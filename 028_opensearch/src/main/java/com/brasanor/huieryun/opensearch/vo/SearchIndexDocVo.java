/*
 * Describes a document-level lookup in one index name and type name. It picks documents by a
 * single id, a list of ids, equality filters, or any mix of these, and it also carries the source
 * fields to include or exclude and a page size that defaults to 10000. Filters are collected
 * through addEqualFilter, which creates the list on first use and joins each filter with AND.
 * validate checks both names and that at least one selector is present; throwErrorTip, which
 * shares the logger and message template, logs and throws for each failure. includeFields,
 * excludeFields, routing and pageSize are passed along unchecked.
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
 * <p>用于文档级搜索的类</p>
 *
 */
public class SearchIndexDocVo extends BaseVo {

	/**
     * 序列化版本号
     */
    protected static final long serialVersionUID = -3699492508527928233L;

    protected static final Logger logger = LoggerFactory.getLogger(SearchIndexDocVo.class);

    /**
     * Two %s slots, filled by throwErrorTip with indexName and then typeName.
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
     * 索引UUID==_id
     */
    @ApiModelProperty("索引UUID==_id")
    protected String id;
    
    /**
     * Kept alongside id; validate accepts either one, so both may be set at the same time.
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
     * 查询需要返回字段列表
     */
    @ApiModelProperty(value = "查询需要返回字段列表", dataType = "String[]", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String[] includeFields;
    
    /**
     * 查询不需要返回字段列表
     */
    @ApiModelProperty(value = "查询不需要返回字段列表", dataType = "String[]", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String[] excludeFields;
    
    /**
     * Stays at 10000 unless setPageSize changes it, and the setter accepts any int, including zero
     * or negative values.
     */
    @ApiModelProperty(value = "页大小,默认10000", dataType = "int", required = false)
    protected int pageSize = 10000;

    /**
     * <p>初始化索引名称、名类</p>
     * @param indexName 索引名称
     * @param typeName 索引类型名
     */
	public SearchIndexDocVo(String indexName, String typeName) {
		// id, ids and filters stay null, so validate throws until one of them is supplied.
		this.indexName = indexName;
		this.typeName = typeName;
	}
	
	/**
	 * <p>初始化索引名称、名类</p>
	 * @param indexName 索引名称
	 * @param typeName 索引类型名
	 * @param id 索引UUID==_id
	 */
	public SearchIndexDocVo(String indexName, String typeName, String id) {
		this.indexName = indexName;
		this.typeName = typeName;
		// With a non-blank id, the object passes validate's selector check without ids or filters.
		this.id = id;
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
        // Passing null drops every filter; the next addEqualFilter then starts a new list.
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
	 * 获取索引UUID==_id
	 * @return 返回 id
	 */
	public final String getId() {
	
		return id;
	}

	
	/**
	 * 设置索引UUID==_id
	 * @param id 
	 */
	public final void setId(String id) {
	
		this.id = id;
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
	 * 获取查询需要返回字段列表
	 * @return 返回 includeFields
	 */
	public final String[] getIncludeFields() {
	
		// Returned as stored, and nothing here checks includeFields against excludeFields, so both
		// may be set at once.
		return includeFields;
	}

	/**
	 * 设置查询需要返回字段列表
	 * @param includeFields 
	 */
	public final void setIncludeFields(String[] includeFields) {
	
		this.includeFields = includeFields;
	}

	/**
	 * 获取查询不需要返回字段列表
	 * @return 返回 excludeFields
	 */
	public final String[] getExcludeFields() {
	
		return excludeFields;
	}

	/**
	 * 设置查询不需要返回字段列表
	 * @param excludeFields 
	 */
	public final void setExcludeFields(String[] excludeFields) {
	
		this.excludeFields = excludeFields;
	}

	/**
	 * 获取页大小,默认10000
	 * @return 返回 pageSize
	 */
	public final int getPageSize() {
	
		return pageSize;
	}

	/**
	 * 设置页大小,默认10000
	 * @param pageSize 
	 */
	public final void setPageSize(int pageSize) {
	
		this.pageSize = pageSize;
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
    	
    	// Throws only when all three selectors are missing. A blank id such as " " counts as
    	// missing, so id " " with one filter passes through the filter, while id " " alone throws.
    	if (StringUtils.isBlank(id) && (ids == null || ids.length == 0) && 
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
