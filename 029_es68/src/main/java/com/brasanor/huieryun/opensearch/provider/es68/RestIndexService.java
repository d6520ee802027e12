/*
 * Writes, updates, deletes and reads documents in an Elasticsearch index through one REST
 * high-level client, built from the connection settings handed to init. Each write entry point
 * validates its document wrapper and then picks a path by content count: one content entry goes
 * through a single request, and more than one are packed into one bulk request. Bulk results go
 * through a shared failure check that skips version conflicts. Condition-based update and delete
 * build the same bool filter query from ids and exact-match fields and run it as update-by-query
 * or delete-by-query. Reads use a get by id when an id is given, and a filtered search otherwise.
 */
package com.brasanor.huieryun.opensearch.provider.es68;

import com.brasanor.huieryun.opensearch.api.AbstractSearchIndexService;
import com.brasanor.huieryun.opensearch.vo.FilterFieldVo;
import com.brasanor.huieryun.opensearch.vo.IndexDocContentVo;
import com.brasanor.huieryun.opensearch.vo.IndexDocumentVo;
import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;
import com.brasanor.huieryun.opensearch.vo.SearchConditionVo;
import com.brasanor.huieryun.opensearch.vo.SearchIndexDocVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.engine.VersionConflictEngineException;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.index.reindex.UpdateByQueryRequest;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 功能描述：索引服务
 *
 */
public class RestIndexService extends AbstractSearchIndexService {

    private static final Logger logger = LoggerFactory.getLogger(RestIndexService.class);
    /**
     * rest高级客户端
     */
    private RestHighLevelClient client = null;

    /**
     * Stores the settings and builds the client that every request method here calls, so this has
     * to run before any of them. Until then client is null.
     */
    public void init(OpenSearchVo openSearchVo) {
        this.openSearchVo = openSearchVo;
        this.client = RestSearchClientUtils.createClient(openSearchVo);
    }

    /**
     * Each wrapper is sent on its own through addData, with no bulk request spanning wrappers. If
     * one of them throws, the wrappers after it are not sent.
     */
    public void addDatas(final List<IndexDocumentVo> docs) {
        if (CollectionUtils.isEmpty(docs)) {
            return;
        }
        for (IndexDocumentVo doc : docs) {
            addData(doc);
        }
    }

    /**
     * A null wrapper or one with no contents is ignored silently. One content entry gives one
     * index call, and two or more go into a single bulk call, so a wrapper with 3 entries makes
     * one HTTP request.
     */
    public void addData(final IndexDocumentVo doc) {
        if (doc == null || CollectionUtils.isEmpty(doc.getContents())) {
            return;
        }
        doc.validate(false);
        if (doc.getContents().size() > 1) {
            // 批量接口
            addBatchDocs(doc);
        } else {
            addSingleDocs(doc);
        }
    }

    /**
     * 批量添加索引及内容
     */
    protected void addBatchDocs(final IndexDocumentVo doc) {
        // Each content entry becomes its own index action under the wrapper's index name, in list
        // order. The bulk response reports results item by item in that same order.
        BulkRequest bulkRequest = new BulkRequest();
        for (IndexDocContentVo content : doc.getContents()) {
            bulkRequest.add(buildAddIndexRequest(doc, content));
        }
        BulkResponse response;
        try {
            response = client.bulk(bulkRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("addBatchDocs", e);
        }
        // The bulk call itself can succeed while single items fail. The per-item check turns any
        // failure other than a version conflict into an exception.
        String failureMessage = buildFailureMessage(response);
        if (failureMessage != null) {
            throw new RuntimeException(String.format("Add batch index failure, response status=%s", failureMessage));
        }
    }

    /**
     * 添加单笔
     */
    protected void addSingleDocs(final IndexDocumentVo doc) {
        IndexResponse response;
        try {
            response = client.index(buildAddIndexRequest(doc, doc.getContents().get(0)), RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // 201 CREATED means a new document was written, and 200 OK means an existing document with
        // the same id was replaced. Either counts as success.
        if (response.status() != RestStatus.CREATED && response.status() != RestStatus.OK) {
            throw new RuntimeException(String.format("Add index failure, response status:%s", response.status().toString()));
        }
    }

    /**
     * Returns null when the bulk had no failures, or when every failed item was a version
     * conflict. Only failures of other kinds are listed. For example, if item 1 hit a version
     * conflict and item 2 hit a mapping error, the text holds one entry starting "[2]", and item 1
     * is left out.
     */
    protected String buildFailureMessage(BulkResponse response) {
        if (!response.hasFailures()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < response.getItems().length; i++) {
            BulkItemResponse itemResponse = response.getItems()[i];
            if (itemResponse.isFailed()) {
                // The exact cause class is compared, so only VersionConflictEngineException itself
                // is skipped and its subclasses are reported.
                if (!itemResponse.getFailure().getCause().getClass().equals(VersionConflictEngineException.class)) {
                    sb.append("\n[").append(i)
                            .append("]: index [").append(itemResponse.getIndex())
                            .append("], type [").append(itemResponse.getType())
                            .append("], id [").append(itemResponse.getId())
                            .append("], message [").append(itemResponse.getFailureMessage())
                            .append("]");
                }
            }
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }

    /**
     * Builds a full-document index request: the content's value map becomes the whole source under
     * the content's id, so an existing document with that id is overwritten, not merged.
     */
    protected IndexRequest buildAddIndexRequest(final IndexDocumentVo doc, IndexDocContentVo content) {
        IndexRequest request = new IndexRequest(doc.getIndexName())
                .id(content.getIndexId()).source(content.getDocValueMap());
        // The mapping type is fixed to "_doc" here, and the get, update and delete builders fix it
        // the same way.
        request.type("_doc");
        // Routing is set only when given. A document written with routing has to be read, updated
        // and deleted with the same routing value.
        if (null != content.getRouting()) {
            request.routing(content.getRouting());
        }
        return request;
    }

    /**
     * Works like addData, with the same skip on null or empty input, but each entry becomes a
     * partial update with upsert.
     */
    public void updateData(final IndexDocumentVo doc) {
        if (doc == null || CollectionUtils.isEmpty(doc.getContents())) {
            return;
        }
        doc.validate(false);
        if (doc.getContents().size() > 1) {
            // 批量接口
            updateBatchDocs(doc);
        } else {
            updateSingleDocs(doc);
        }
    }

    @Override
    public void updateDataByCondition(SearchConditionVo conditionVo, Map<String, Object> docValueMap) {
        // With conflicts set to "proceed", documents that change during the run are counted as
        // version conflicts and skipped, and the run is not aborted.
        UpdateByQueryRequest request = new UpdateByQueryRequest(conditionVo.getIndexName());
        request.setConflicts("proceed");
        if (conditionVo.getRouting() != null) {
            request.setRouting(conditionVo.getRouting());
        }
        // The filters are ANDed. When neither ids nor filter fields are given, the bool query has
        // no clauses and matches every document in the index, so the script runs on all of them.
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // id查询
        if (conditionVo.getIds() != null) {
            boolQueryBuilder.filter(QueryBuilders.termsQuery("_id", conditionVo.getIds()));
        }
        if (conditionVo.getFilterFields() != null) {
            for (FilterFieldVo field : conditionVo.getFilterFields()) {
                boolQueryBuilder.filter(QueryBuilders.termQuery(field.getFieldName(), field.getEqualValue()));
            }
        }

        // Field names go into the script text, and the values are passed separately as script
        // params. For example, {name:"a", age:3} gives "ctx._source.name =
        // params.name;ctx._source.age = params.age;" with params {name:"a", age:3}.
        StringBuilder updateCodeSnippet = new StringBuilder();
        // 生成形如 ctx._source.字段 = params.字段; 的脚本
        for (Map.Entry<String, Object> doc : docValueMap.entrySet()) {
            updateCodeSnippet.append("ctx._source." + doc.getKey() + " = params." + doc.getKey() + ";");
        }

        Script script = new Script(ScriptType.INLINE, "painless", updateCodeSnippet.toString(), docValueMap);
        request.setScript(script);
        request.setQuery(boolQueryBuilder);
        // 立刻刷新，对性能会有影响
        request.setRefresh(true);
        // Search failures and bulk failures are joined, one per line separated by CRLF, into a
        // single exception. When there are none, only the updated count is logged.
        try {
            BulkByScrollResponse response = client.updateByQuery(request, RequestOptions.DEFAULT);
            StringBuilder errorMessage = new StringBuilder();
            if (!CollectionUtils.isEmpty(response.getSearchFailures())) {
                response.getSearchFailures().stream().forEach(searchFailure -> {
                    errorMessage.append(searchFailure.toString());
                    errorMessage.append("\r\n");
                });
            }
            if (!CollectionUtils.isEmpty(response.getBulkFailures())) {
                response.getBulkFailures().stream().forEach(failure -> {
                    errorMessage.append(failure.toString());
                    errorMessage.append("\r\n");
                });
            }
            if (errorMessage.length() > 0) {
                throw new RuntimeException(String.format("update data by condition failure!message:%s", errorMessage.toString()));
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("update doc size:{}", response.getUpdated());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("updateDataByCondition", e);
        }
    }

    /**
     * 批量更新索引及内容
     */
    protected void updateBatchDocs(final IndexDocumentVo doc) {
        // Same bulk pattern as addBatchDocs, but the actions are upserting updates, so missing
        // documents are created and not reported as failures.
        BulkRequest bulkRequest = new BulkRequest();
        for (IndexDocContentVo content : doc.getContents()) {
            bulkRequest.add(buildUpdateIndexRequest(doc, content));
        }
        BulkResponse response;
        try {
            response = client.bulk(bulkRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("updateBatchDocs", e);
        }
        String failureMessage = buildFailureMessage(response);
        if (failureMessage != null) {
            throw new RuntimeException(String.format("Update batch index failure, response status=%s", failureMessage));
        }
    }

    /**
     * 更新单笔
     */
    protected void updateSingleDocs(final IndexDocumentVo doc) {
        UpdateResponse response;
        try {
            response = client.update(buildUpdateIndexRequest(doc, doc.getContents().get(0)), RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Because the request upserts, a missing document comes back as CREATED and an existing
        // one as OK.
        if (response.status() != RestStatus.CREATED && response.status() != RestStatus.OK) {
            throw new RuntimeException(String.format("Update index failure, response status:%s", response.status().toString()));
        }
    }

    /**
     * docAsUpsert merges the value map into the existing source, keeping fields that are not
     * named, or creates the document from the map if it is absent.
     */
    protected UpdateRequest buildUpdateIndexRequest(final IndexDocumentVo doc, IndexDocContentVo content) {
        UpdateRequest request = new UpdateRequest().index(doc.getIndexName()).docAsUpsert(true).doc(content.getDocValueMap());
        request.id(content.getIndexId());
        request.type("_doc");
        if (null != content.getRouting()) {
            request.routing(content.getRouting());
        }
        // retryOnConflict is set only for positive values. At zero or below, the client's default
        // retry behaviour applies.
        if (doc.getRetryOnConflict() > 0) {
            request.retryOnConflict(doc.getRetryOnConflict());
        }
        return request;
    }

    /**
     * Unlike add and update, this validates with the flag true. An empty or null wrapper is still
     * ignored.
     */
    public void deleteData(final IndexDocumentVo doc) {
        if (doc == null || CollectionUtils.isEmpty(doc.getContents())) {
            return;
        }
        doc.validate(true);
        if (doc.getContents().size() > 1) {
            // 批量接口
            deleteBatchDocs(doc);
        } else {
            deleteSingleDocs(doc);
        }
    }

    @Override
    public void deleteDataByCondition(SearchConditionVo conditionVo) {
        // Uses the same conflict handling, routing and filter building as updateDataByCondition.
        // With no ids and no filter fields, every document in the index is deleted.
        DeleteByQueryRequest request = new DeleteByQueryRequest(conditionVo.getIndexName());
        request.setConflicts("proceed");
        if (conditionVo.getRouting() != null) {
            request.setRouting(conditionVo.getRouting());
        }
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // id查询
        if (conditionVo.getIds() != null) {
            boolQueryBuilder.filter(QueryBuilders.termsQuery("_id", conditionVo.getIds()));
        }
        if (conditionVo.getFilterFields() != null) {
            for (FilterFieldVo field : conditionVo.getFilterFields()) {
                boolQueryBuilder.filter(QueryBuilders.termQuery(field.getFieldName(), field.getEqualValue()));
            }
        }
        // Unlike the update path, no refresh is requested here.
        request.setQuery(boolQueryBuilder);
        // Any search or bulk failure is turned into an exception. Otherwise only the deleted count
        // is logged.
        try {
            BulkByScrollResponse response = client.deleteByQuery(request, RequestOptions.DEFAULT);
            StringBuilder errorMessage = new StringBuilder();
            if (!CollectionUtils.isEmpty(response.getSearchFailures())) {
                response.getSearchFailures().stream().forEach(searchFailure -> {
                    errorMessage.append(searchFailure.toString());
                    errorMessage.append("\r\n");
                });
            }
            if (!CollectionUtils.isEmpty(response.getBulkFailures())) {
                response.getBulkFailures().stream().forEach(failure -> {
                    errorMessage.append(failure.toString());
                    errorMessage.append("\r\n");
                });
            }
            if (errorMessage.length() > 0) {
                throw new RuntimeException(String.format("delete data by condition failure!message:%s", errorMessage.toString()));
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("delete doc size:{}", response.getDeleted());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("deleteDataByCondition", e);
        }
    }

    /**
     * 批量删除索引及内容
     */
    protected void deleteBatchDocs(final IndexDocumentVo doc) {
        // One delete action per content entry, keyed only by id and routing. The value maps are
        // not used.
        BulkRequest bulkRequest = new BulkRequest();
        for (IndexDocContentVo content : doc.getContents()) {
            bulkRequest.add(buildDeleteIndexRequest(doc, content));
        }
        // Deleting a missing id inside a bulk is reported as a not-found result, not as a failure,
        // so it does not reach the failure message.
        BulkResponse response;
        try {
            response = client.bulk(bulkRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("deleteBatchDocs", e);
        }
        String failureMessage = buildFailureMessage(response);
        if (failureMessage != null) {
            throw new RuntimeException(String.format("Delete batch index failure, response status=%s", failureMessage));
        }
    }

    /**
     * 删除单笔
     */
    protected void deleteSingleDocs(final IndexDocumentVo doc) {
        DeleteResponse response;
        try {
            response = client.delete(buildDeleteIndexRequest(doc, doc.getContents().get(0)), RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // NOT_FOUND is accepted, so deleting a document that does not exist is not an error.
        if (response.status() != RestStatus.OK && response.status() != RestStatus.NOT_FOUND) {
            throw new RuntimeException(String.format("Delete index failure, response status:%s", response.status().toString()));
        }
    }

    /**
     * Only the index name, id and optional routing are needed to address the document to delete.
     */
    protected DeleteRequest buildDeleteIndexRequest(final IndexDocumentVo doc, IndexDocContentVo content) {
        DeleteRequest request = new DeleteRequest(doc.getIndexName());
        request.id(content.getIndexId());
        request.type("_doc");
        if (null != content.getRouting()) {
            request.routing(content.getRouting());
        }
        return request;
    }

    /**
     * A null input gives false with no request. Otherwise a single get by id answers the question,
     * without routing, and IO errors are rethrown unchecked.
     */
    public boolean existIndexDocContent(final SearchIndexDocVo doc) {
        if (doc == null) {
            return false;
        }
        doc.validate();
        GetResponse response;
        try {
            // 表示文档存不存在，返回true或false
            GetRequest request = new GetRequest(doc.getIndexName());
            request.id(doc.getId());
            request.type("_doc");
            response = client.get(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("existIndexDocContent", e);
        }
        return response.isExists();
    }

    /**
     * A null input gives null, not an empty list. A non-null id takes the get path and ignores any
     * ids or filter fields. Without an id, a filtered search runs.
     */
    public List<IndexDocContentVo> getIndexDocContent(final SearchIndexDocVo doc) {
        if (doc == null) {
            return null;
        }
        doc.validate();
        if (doc.getId() != null) {
            return queryDataById(doc);
        } else {
            return queryDataComplexConditions(doc);
        }
    }

    /**
     * Returns a list of at most one element, and an empty list when the id is absent. Only the id
     * and the source map are copied into the result.
     */
    protected List<IndexDocContentVo> queryDataById(final SearchIndexDocVo doc) {
        GetResponse response;
        try {
            GetRequest request = new GetRequest(doc.getIndexName());
            request.id(doc.getId());
            request.type("_doc");
            response = client.get(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("existIndexDocContent", e);
        }
        List<IndexDocContentVo> indexDocs = new ArrayList<>(1);
        if (response.isExists()) {
            IndexDocContentVo indexDoc = new IndexDocContentVo();
            indexDoc.setIndexId(response.getId());
            indexDoc.setDocValueMap(response.getSourceAsMap());
            indexDocs.add(indexDoc);
        }
        return indexDocs;
    }

    /**
     * Builds the same ANDed filter as the condition methods from ids and exact-match fields, then
     * asks for the first pageSize hits. No offset is set, so later pages can't be reached through
     * this method.
     */
    protected List<IndexDocContentVo> queryDataComplexConditions(final SearchIndexDocVo doc) {
        // bool复杂查询语句
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // id查询
        if (doc.getIds() != null) {
            boolQueryBuilder.filter(QueryBuilders.termsQuery("_id", doc.getIds()));
        }
        if (doc.getFilterFields() != null) {
            for (FilterFieldVo field : doc.getFilterFields()) {
                boolQueryBuilder.filter(QueryBuilders.termQuery(field.getFieldName(), field.getEqualValue()));
            }
        }
        // The server-side search timeout is 3 seconds. The include and exclude field lists limit
        // which source fields come back in each hit.
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder()
                .timeout(new TimeValue(3, TimeUnit.SECONDS))
                .size(doc.getPageSize())
                .fetchSource(doc.getIncludeFields(), doc.getExcludeFields())
                .explain(false)
                .fetchSource(true)
                .query(boolQueryBuilder);
        final SearchRequest request = new SearchRequest(doc.getIndexName())
                .source(sourceBuilder);
        // Routing is applied only when given, so the search then runs only on the shards for that
        // routing value.
        if (null != doc.getRouting()) {
            request.routing(doc.getRouting());
        }
        SearchResponse response;
        try {
            response = client.search(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("查询异常", e);
        }
        SearchHits hits = response.getHits();
        // The total hit count covers every matching document and can be larger than the page
        // returned. The list is sized by that total but filled only from the hits on this page.
        long totalSize = getTotalSize(hits);
        List<IndexDocContentVo> indexDocs = new ArrayList<>((int) totalSize);
        SearchHit[] searchHits = hits.getHits();
        for (SearchHit searchHit : searchHits) {
            IndexDocContentVo indexDoc = new IndexDocContentVo();
            indexDoc.setIndexId(searchHit.getId());
            indexDoc.setDocValueMap(searchHit.getSourceAsMap());
            indexDocs.add(indexDoc);
        }
        return indexDocs;
    }

    /**
     * Gives subclasses the same client instance that this class uses, not a new one.
     */
    protected RestHighLevelClient getClient() {
        return client;
    }

    /**
     * An IOException on close is logged and not rethrown, so callers never see close failures.
     */
    public void closeSearchClient() {
        try {
            client.close();
        } catch (IOException e) {
            logger.error("closeSearchClient", e);
        }
    }

    /**
     * Reads the total number of matching documents from the hits, not the number of hits in the
     * returned page.
     */
    public long getTotalSize(SearchHits hits) {
        return hits.totalHits;
    }

}
