package com.brasanor.huieryun.opensearch.api;

import com.brasanor.huieryun.opensearch.vo.IndexDocContentVo;
import com.brasanor.huieryun.opensearch.vo.IndexDocumentVo;
import com.brasanor.huieryun.opensearch.vo.SearchConditionVo;
import com.brasanor.huieryun.opensearch.vo.SearchIndexDocVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.Map;

/**
 * 索引建立服务接口
 */
@Api(tags = "索引建立服务接口")
public interface ISearchIndexService {

	/**
	 * 批量上传索引文档内容
	 *
	 * @param docs
	 *            索引文档内容
	 */
	@ApiOperation("批量上传索引文档")
	@ApiImplicitParam(name = "docs", value = "索引文档", dataType = "java.util.List<IndexDocumentVo>", required = true)
	public void addDatas(final List<IndexDocumentVo> docs);

	/**
	 * 上传索引文档内容
	 * 
	 * @param doc
	 *            索引文档内容
	 */
	@ApiOperation("上传索引文档内容")
	@ApiImplicitParam(name = "docs", value = "索引文档内容", dataType = "IndexDocumentVo", required = true)
	public void addData(final IndexDocumentVo doc);

	/**
	 * 更新索引文档内容
	 * 
	 * @param doc
	 *            索引文档内容
	 */
	@ApiOperation("更新索引文档内容")
	@ApiImplicitParam(name = "docs", value = "索引文档内容", dataType = "IndexDocumentVo", required = true)
	public void updateData(final IndexDocumentVo doc);

	/**
	 * 按条件更新索引文档内容
	 *
	 * @param conditionVo
	 *            搜索条件，参考{@link SearchConditionVo}
	 * @param docValueMap
	 *            索引文档内容
	 */
	@ApiOperation("按条件更新索引文档内容")
	@ApiImplicitParams({ @ApiImplicitParam(name = "conditionVo", value = "搜索条件", dataType = "SearchConditionVo", required = true),
			@ApiImplicitParam(name = "docValueMap", value = "索引文档内容", dataType = "Map<String, Object>", required = true) })
	public void updateDataByCondition(final SearchConditionVo conditionVo, Map<String, Object> docValueMap);

	/**
	 * 删除索引文档内容
	 *
	 * @param doc
	 *            索引文档内容
	 */
	@ApiOperation("删除索引文档内容")
	@ApiImplicitParam(name = "doc", value = "文档对象", dataType = "IndexDocumentVo", required = true)
	public void deleteData(final IndexDocumentVo doc);

	/**
	 * 按条件删除索引文档内容
	 *
	 * @param conditionVo
	 *            搜索条件，参考{@link SearchConditionVo}
	 */
	@ApiOperation("按条件删除索引文档内容")
	@ApiImplicitParam(name = "conditionVo", value = "搜索条件", dataType = "SearchConditionVo", required = true)
	public void deleteDataByCondition(final SearchConditionVo conditionVo);

	/**
	 * 检查索引文档内容是否存在
	 *
	 * @param searchCondition
	 *            搜索条件对象，参考{@link SearchIndexDocVo}
	 * @return 检查文档是否存在 true-存在，非true-不存在
	 */
	@ApiOperation(value = "按Key和Value方式提取索引文档内容", response = Boolean.class)
	@ApiImplicitParam(name = "searchCondition", value = "搜索条件", dataType = "SearchIndexDocVo", required = true)
	@ApiResponses({ @ApiResponse(code = 200, message = "文档是否存在标识，true则存在，false不存在") })
	public boolean existIndexDocContent(final SearchIndexDocVo searchCondition);

	/**
	 * 根据查询条件获取索引文档内容，存储为List列表对象
	 *
	 * @param searchCondition
	 *            搜索条件对象，参考{@link SearchIndexDocVo}
	 * @return 返回IndexDocContentVo对象列表
	 */
	@ApiOperation(value = "按多个条件方式组合提取索引文档内容", response = List.class)
	@ApiImplicitParam(name = "searchCondition", value = "搜索条件", dataType = "SearchIndexDocVo", required = true)
	@ApiResponses({ @ApiResponse(code = 200, message = "返回IndexDocContentVo对象列表") })
	public List<IndexDocContentVo> getIndexDocContent(final SearchIndexDocVo searchCondition);

	/**
	 * 关闭搜索服务连接客户端
	 */
	@ApiOperation(value = "关闭搜索服务连接客户端", response = Void.class)
	public void closeSearchClient();
}
