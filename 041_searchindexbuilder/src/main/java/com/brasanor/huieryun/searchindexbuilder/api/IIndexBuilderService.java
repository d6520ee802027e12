package com.brasanor.huieryun.searchindexbuilder.api;

import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.opensearch.vo.FilterFieldVo;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;
import com.brasanor.huieryun.searchindexbuilder.vo.ExceptionIndicesVo;
import com.brasanor.huieryun.searchindexbuilder.vo.IndicesVo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * Indices (Database)服务
 * 
 */
public interface IIndexBuilderService<K, T> {

	/**
	 * The pattern gives a 14-digit timestamp, year down to second, with no separators. A
	 * SimpleDateFormat keeps mutable state while parsing and formatting, so using this one
	 * instance from several threads at once needs outside synchronization.
	 */
	public static final SimpleDateFormat SF_DATE_TIME = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * 增量索引构建任务
	 */
	public void buildAllIndex();
	
	/**
	 * 增量索引构建任务
	 * @param params 可能有分库节点分表名称等影响索引的参数
	 */
	public void buildAllIndex(Map<String, ?> params);
	
	public List<IndicesVo> getIndicesInfo();
	
	/**
	 * <pre>
	 *================================
	 *1. 索引名 indexName(String) 必填参数
     *2. 字段名 fieldName(String) 必填参数
     *3. 字段类型 fieldType(String) 必填参数
     *4. 索引分析器 analyzer(String) 非必填, 默认为 IK 分析器
     *5. 分自定义分析器 analyzerName(String) 非必填, 默认无自定义分析器(针对 curry 的分析器)
     *6. 是否建立索引 interactionIndexed(String) 非必填, 默认建索引(针对 interaction 的处理)
     *================================
	 * </pre>
	 * 
	 * @param params
	 */
	public MessageResponse addIndex(Map<String,String> params);
	
	/**
     * <pre>
     *================================
     *1. 索引名 indexName(String) 必填参数
     *2. 字段名 fieldName(String) 必填参数
     *3. 新字段名 newFieldName(String) 非必填（前后字段名不一致时填写新的字段名）
     *3. 字段类型 fieldType(String) 必填参数
     *4. 索引分析器 analyzer(String) 非必填(默认不建立分析器)
     *5. 分自定义分析器 analyzerName(String) 非必填, 默认无自定义分析器(针对 curry
     *   的分析器)
     *6. 是否建立索引 interactionIndexed(String) 非必填, 默认建索引(针对 interaction
     *   的处理)
     *================================
     * </pre> 
     * 
     * @param params 修改的字段信息
     * @return
     */
    public MessageResponse updateIndex(Map<String,String> params);
	
	/**
	 * <pre>
	 *================================
		1. 索引名 indexName(String) 必填参数
		2. 字段名 fieldName(String) 必填参数
	 *================================
	 * </pre>
	 * 
	 * @param params
	 */
	public MessageResponse deleteIndex(Map<String,String> params);
	
	/**
	 * 不用分配，只在developer,debug enviroment使用
	 * 
	 * @return TableToIndexMappingDto
	 */
	public TableToIndexMappingDto getMapping();
	
	/**
	 * 如果存在对应索引名的dto则要备份源文件，然后使用新传入的数据来修改mapping文件的内容
	 * !!!!会影响到表的索引的构建，要谨慎!!!!!
	 * @param dto
	 */
	public void setMapping(TableToIndexMappingDto dto);
	
	/**
	 * 更新异常索引
	 * 
	 * @return
	 */
	public ExceptionIndicesVo fixExceptionIndices();
	
	/**
	 * 根据条件更新索引
	 * 
	 * @param filterFields		更新前的条件field name & value
	 * @param updateFields		更新内容为 field name & value 内容
	 * @return
	 */
	public MessageResponse updateIndexByCondition(List<FilterFieldVo> filterFields,
			Map<String,Object> updateFields);
	
	/**
	 * 根据条件删除索引
	 * 
	 * @param filterFields		删除前的条件field name & value
	 * @return
	 */
	public MessageResponse deleteIndexByCondition(List<FilterFieldVo> filterFields);
}
