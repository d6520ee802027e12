/*
 * Declares index administration for the search service. It covers creating indices and updating
 * their settings from either a Java map or a JSON string, checking, deleting and refreshing
 * indices, and storing and reading mappings. It also manages aliases, counts and pages documents,
 * and closes the client. The Swagger annotations only describe each operation and parameter for
 * generated API docs. Their dataType strings are plain text and do not change the Java signatures.
 */
package com.brasanor.huieryun.opensearch.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.Map;

/**
 * 索引管理服务接口
 *
 */
@Api(tags = "索引管理接口")
public interface IIndicesAdminService {

    /**
     * 添加索引库
     *
     * @param indexName 索引库名称
     * @return 返回创建成功状态
     */
    @ApiOperation(value = "添加索引库", response = Boolean.class)
    @ApiImplicitParams({
            // Takes only a name, unlike the two overloads below that also pass settings.
            @ApiImplicitParam(name = "indexName", value = "索引库名称", dataType = "String", required = true)
    })
    boolean createIndex(final String indexName);

    /**
     * 添加索引库
     *
     * @param indexName 索引库名称
     * @param settings  索引库设置(Java结构格式)
     * @return 返回创建成功状态
     */
    @ApiOperation(value = "添加索引库", response = Boolean.class)
    @ApiImplicitParams({
            // Settings are given as a Java map here; the next overload takes the same settings as
            // a JSON string.
            @ApiImplicitParam(name = "indexName", value = "索引库名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "settings", value = "索引库设置", dataType = "Map<String,Object>", required = true)
    })
    boolean createIndex(final String indexName, final Map<String, Object> settings);

    /**
     * 添加索引库
     *
     * @param indexName 索引库名称
     * @param settings  索引库设置(Json结构)
     * @return 返回创建成功状态
     */
    @ApiOperation(value = "添加索引库", response = Boolean.class)
    @ApiImplicitParams({
            // This is the JSON-string form; callers that hold a parsed structure use the map
            // overload instead.
            @ApiImplicitParam(name = "indexName", value = "索引库名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "settings", value = "索引库设置", dataType = "String", required = true)
    })
    boolean createIndex(final String indexName, final String settings);

    /**
     * 更新索引设置
     *
     * @param indexName 索引库名称
     * @param settings  索引库设置(Java结构)
     * @return 返回更新成功状态
     */
    @ApiOperation(value = "更新索引设置", response = Boolean.class)
    @ApiImplicitParams({
            // Changes the settings of an existing index, given as a map.
            @ApiImplicitParam(name = "indexName", value = "索引库名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "settings", value = "索引库设置", dataType = "Map<String,Object>", required = true)
    })
    boolean updateIndexSetting(final String indexName, final Map<String, Object> settings);

    /**
     * 更新索引设置
     *
     * @param indexName 索引库名称
     * @param settings  索引库设置(Json结构)
     * @return 返回更新成功状态
     */
    @ApiOperation(value = "更新索引设置", response = Boolean.class)
    @ApiImplicitParams({
            // The JSON-string form of the same settings update.
            @ApiImplicitParam(name = "indexName", value = "索引库名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "settings", value = "索引库设置(Json结构)", dataType = "String", required = true)
    })
    boolean updateIndexSetting(final String indexName, final String settings);

    /**
     * 判断已经存在索引
     *
     * @param indexNames Java泛化类型，可以支持一个或多个
     * @return 返回存在索引库true，都不存在返回false
     */
    @ApiOperation(value = "判断索引名称是否存在", response = Boolean.class)
    @ApiImplicitParams({
            // Per its doc, the result is true if at least one named index exists and false only
            // when none do, so one missing name does not make it false. Varargs also allows zero
            // names, which the doc does not cover.
            @ApiImplicitParam(name = "indexNames", value = "索引库名称，Java泛化类型，可以支持一个或多个", dataType = "String", required = true)
    })
    boolean existsIndex(final String... indexNames);

    /**
     * 删除已经存在索引
     *
     * @param indexNames Java泛化类型，可以支持一个或多个
     * @return 返回删除成功状态
     */
    @ApiOperation(value = "删除已经存在索引", response = Boolean.class)
    @ApiImplicitParams({
            // Takes one or more names like existsIndex, but gives back a single success flag for
            // the whole call, not one per index.
            @ApiImplicitParam(name = "indexNames", value = "索引库名称，Java泛化类型，可以支持一个或多个", dataType = "String", required = true)
    })
    boolean deleteIndex(final String... indexNames);

    /**
     * 刷新所有索引
     *
     * @return 返回刷新结果
     */
    @ApiOperation(value = "刷新所有索引", response = String.class)
    String refreshAllIndices();


    /**
     * 刷新指定名称索引
     *
     * @param indexNames Java泛化类型，可以支持一个或多个
     * @return 返回刷新结果
     */
    @ApiOperation(value = "刷新指定名称索引", response = String.class)
    @ApiImplicitParams({
            // Returns a String result rather than a flag, like refreshAllIndices.
            @ApiImplicitParam(name = "indexNames", value = "索引库名称，Java泛化类型，可以支持一个或多个", dataType = "String", required = true)
    })
    String refreshIndex(final String... indexNames);

    /**
     * 添加或更新索引映射
     *
     * @param indexName     索引库名称
     * @param tableName     表名称
     * @param mappingSource ElasticSearch类型映射JSON格式字符串
     * @return 返回true，表示成功，否则失败
     */
    @ApiOperation(value = "添加或更新索引映射", response = Boolean.class)
    @ApiImplicitParams({
            // mappingSource is a JSON string in ElasticSearch mapping form.
            // AbstractIndicesAdminService adds a separate overload that takes a Map; it only
            // writes the mapping to the cache and always returns true.
            @ApiImplicitParam(name = "indexName", value = "索引库名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "tableName", value = "表名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "mappingSource", value = "ElasticSearch类型映射JSON格式字符串", dataType = "String", required = true)

    })
    boolean putMapping(final String indexName, final String tableName, final String mappingSource);

    /**
     * 获取索引映射内容
     *
     * @param indexName 索引库名称
     * @param tableName 表名称
     * @return 返回索引映射内容
     */
    @ApiOperation(value = "获取索引映射内容", response = String.class)
    @ApiImplicitParams({
            // Returns the mapping as a String, unlike
            // AbstractIndicesAdminService.getMapping(indexName), which returns the cached Map.
            @ApiImplicitParam(name = "indexName", value = "索引库名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "tableName", value = "表名称", dataType = "String", required = true)

    })
    String getMapping(final String indexName, final String tableName);


    /**
     * 添加索引别名
     *
     * @param aliases   索引别名
     * @param indexName 索引库名称
     * @return 返回true，表示成功，否则失败
     */
    @ApiOperation(value = "添加索引别名", response = Boolean.class)
    @ApiImplicitParams({
            // The alias comes first and the index name second, the reverse of most other methods
            // here.
            @ApiImplicitParam(name = "aliases", value = ("索引库别名"), dataType = "String", required = true),
            @ApiImplicitParam(name = "indexName", value = ("索引库名称"), dataType = "String", required = true)
    })
    boolean addIndexAliases(final String aliases, final String indexName);

    /**
     * 按照别名查找映射索引名称
     *
     * @param aliases 索引别名
     * @return 别名下所有索引名称
     */
    @ApiOperation(value = "按照别名查找映射索引名称", response = String.class)
    @ApiImplicitParams({
            // One alias can point to several indices, which is why an array is returned.
            @ApiImplicitParam(name = "aliases", value = "索引库别名", dataType = "String", required = true)
    })
    @ApiResponses({
            @ApiResponse(code = 200, message = "String[] 索引名称")
    })
    String[] getIndexNames(final String aliases);

    /**
     * 按照别名查找索引文档记录数量
     *
     * @param aliases 索引别名，Java泛化类型，可以支持一个或多个
     * @return 别名下索引对应记录数
     */
    @ApiOperation(value = "按照别名查找索引文档记录数量", response = Map.class)
    @ApiImplicitParams({
            // Counts several aliases at once; the result map holds one entry per alias.
            @ApiImplicitParam(name = "aliases", value = "索引库别名，Java泛化类型，可以支持一个或多个", dataType = "String", required = true)
    })
    @ApiResponses({
            @ApiResponse(code = 200, message = "Map<String,Long> key为索引别名，value为记录行数")
    })
    Map<String, Long> getIndexDocCounts(final String... aliases);

    /**
     * 按照别名查找索引文档记录数量
     *
     * @param indexName 索引库名或别名
     * @return 别名下索引对应记录数
     */
    @ApiOperation(value = "按照别名查找索引文档记录数量", response = Long.class)
    @ApiImplicitParams({
            // Accepts either a real index name or an alias and returns a single count.
            @ApiImplicitParam(name = "indexName", value = "索引库名或别名", dataType = "String", required = true)
    })
    @ApiResponses({
            @ApiResponse(code = 200, message = "索引文档记录数量")
    })
    long getIndexDocCount(final String indexName);

    /**
     * 分页查询索引文档记录Id
     *
     * @param indexName 索引库名或别名
     * @param page      当前页
     * @param pageSize  页大小
     * @return 索引文档记录Id列表
     */
    @ApiOperation(value = "按照别名查找索引文档记录数量", response = Long.class)
    @ApiImplicitParams({
            // page and pageSize are primitive ints, so they cannot be null; the interface does not
            // say whether pages start at 0 or 1.
            @ApiImplicitParam(name = "indexName", value = "索引库名或别名", dataType = "String", required = true),
            @ApiImplicitParam(name = "page", value = "当前页", dataType = "int", required = true),
            @ApiImplicitParam(name = "pageSize", value = "页大小", dataType = "int", required = true)

    })
    @ApiResponses({
            // The list holds document ids only, not document content.
            @ApiResponse(code = 200, message = "索引文档记录Id列表")
    })
    List<String> getIndexIds(final String indexName, final int page, final int pageSize);

    /**
     * 按照别名重新关联新的索引，同时解除旧索引关联
     *
     * @param aliases      索引别名
     * @param oldIndexName 旧索引库名称
     * @param newIndexName 新索引库名称
     * @return 成功返回true
     */
    @ApiOperation(value = "按照别名重新关联新的索引，同时解除旧索引关联", response = Boolean.class)
    @ApiImplicitParams({
            // Moves the alias in one call, so that, per the doc, the old index loses it and the
            // new index gains it.
            @ApiImplicitParam(name = "aliases", value = "索引库别名", dataType = "String", required = true),
            @ApiImplicitParam(name = "oldIndexName", value = "旧索引库名称", dataType = "String", required = true),
            @ApiImplicitParam(name = "newIndexName", value = "新索引库名称", dataType = "String", required = true)
    })
    boolean updateAliasesIndexRef(final String aliases, final String oldIndexName, final String newIndexName);

    /**
     * 按别名前缀查询索引别名
     *
     * @param aliasesPrefix 别名前缀
     * @return 别名列表
     */
    @ApiOperation(value = "按别名前缀查询索引别名", response = List.class)
    @ApiImplicitParam(name = "aliasesPrefix", value = "别名前缀", dataType = "String", required = true)
    List<String> getIndexAliases(String aliasesPrefix);

    /**
     * 关闭搜索服务连接客户端
     */
    @ApiOperation(value = "关闭搜索服务连接客户端", response = Void.class)
    void closeSearchClient();
}
