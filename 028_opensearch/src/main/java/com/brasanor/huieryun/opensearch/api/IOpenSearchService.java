/*
 * Declares the search operations: a combined document and aggregation search driven by one
 * OSSearchVo, prefix-based suggestions, and scroll paging. In scroll paging, searchWithScrollId
 * continues a scroll under a keep-alive and closeScrollId releases it once reading ends.
 * closeSearchClient shuts the client.
 */
package com.brasanor.huieryun.opensearch.api;

import com.brasanor.huieryun.opensearch.vo.OSSearchVo;
import com.brasanor.huieryun.opensearch.vo.SearchResultVo;
import com.brasanor.huieryun.opensearch.vo.SearchSuggestVo;
import com.brasanor.huieryun.opensearch.vo.SuggestResultVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

/**
 * 搜索服务接口
 *
 */
@Api(tags = "搜索服务接口")
public interface IOpenSearchService {

    /**
     * 按组合条件搜索文档内容及聚合内容
     *
     * @param osSearchVo 查询条件组合对象
     * @return 返回查询结果Vo对象
     */
    @ApiOperation(value = "按组合条件搜索文档内容及聚合内容", response = SearchResultVo.class)
    @ApiImplicitParams({
            // All conditions travel in one OSSearchVo, and the single result holds both the
            // documents and the aggregations.
            @ApiImplicitParam(name = "osSearchVo", value = "查询条件组合对象", dataType = "OSSearchVo", required = true)
    })
    SearchResultVo search(final OSSearchVo osSearchVo);

    /**
     * 关闭搜索服务连接客户端
     */
    @ApiOperation(value = "关闭搜索服务连接客户端", response = Void.class)
    void closeSearchClient();

    /**
     * 搜索建议接口(单字按字段内容前缀进行匹配，两个字及以上按分词方式前缀加短语方式进行匹配)
     *
     * @param suggestVo 建议词查询条件
     * @return 搜索建议结果
     */
    @ApiOperation(value = "搜索建议接口(单字按字段内容前缀进行匹配，两个字及以上按分词方式前缀加短语方式进行匹配)", responseContainer = "List", response = SuggestResultVo.class)
    @ApiImplicitParams({
            // Per the doc, a single character is matched as a prefix of the field content, while
            // two or more characters are analysed and matched as prefix plus phrase.
            @ApiImplicitParam(name = "suggestVo", value = "建议词查询条件", dataType = "SearchSuggestVO", required = true)
    })
    List<SuggestResultVo> searchSuggest(final SearchSuggestVo suggestVo);


    /**
     * 使用ElasticSearch游标方式继续读取搜索数据
     *
     * @param scrollId  游标Id
     * @param keepAlive 游标继续保持时间,格式为：1ms / 1s / 1m / 1h / 1d,时间单位支持：ms、s、m、h、d，分别表示毫秒、秒、分、时、天
     * @return 返回游标的查询结果
     */
    @ApiOperation(value = "使用ElasticSearch游标方式继续读取搜索数据", response = SearchResultVo.class)
    @ApiImplicitParams({
            // keepAlive takes digits plus a unit, such as "1m". This is the same shape
            // PATTERN_TIME in AbstractOpenSearchService accepts, and its getTimeLevel turns "m"
            // into 60,000 ms.
            @ApiImplicitParam(name = "scrollId", value = "游标实例ID", dataType = "String", required = true),
            @ApiImplicitParam(name = "keepAlive", value = "游标继续保持时间,格式为：1ms / 1s / 1m / 1h / 1d,时间单位支持：ms、s、m、h、d，分别表示毫秒、秒、分、时、天", dataType = "String", required = true)
    })
    SearchResultVo searchWithScrollId(final String scrollId, final String keepAlive);

    /**
     * 释放ElasticSearch游标，使用完成必须立即释放
     *
     * @param scrollId 游标Id
     */
    @ApiOperation(value = "释放ElasticSearch游标，使用完成必须立即释放", response = SearchResultVo.class)
    @ApiImplicitParams({
            // Call this once the last searchWithScrollId page has been read, since the doc
            // requires each scroll to be released right after use.
            @ApiImplicitParam(name = "scrollId", value = "游标实例ID", dataType = "String", required = true),
    })
    void closeScrollId(final String scrollId);
}
