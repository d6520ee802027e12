/*
 * Runs index administration against an Elasticsearch cluster through a RestHighLevelClient that
 * init builds or reuses from the connection settings, so every other method depends on init having
 * run first. Each operation builds one request, sends it with default options and returns either
 * the acknowledgement flag or the response's text, turning any IOException into a
 * RuntimeException. Mappings are cached through the superclass: putMapping stores a mapping once
 * the cluster acknowledges it, and getMapping reads that cache before going to the cluster,
 * storing whatever it fetches. Document counts and id pages come from searches whose total hit
 * count is read by getTotalSize.
 */
package com.brasanor.huieryun.opensearch.provider.es68;

import com.brasanor.huieryun.opensearch.api.AbstractIndicesAdminService;
import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;
import com.brasanor.util.JacksonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.elasticsearch.action.admin.indices.alias.IndicesAliasesRequest;
import org.elasticsearch.action.admin.indices.alias.get.GetAliasesRequest;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshResponse;
import org.elasticsearch.action.admin.indices.settings.put.UpdateSettingsRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.GetAliasesResponse;
import org.elasticsearch.client.IndicesClient;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.GetMappingsResponse;
import org.elasticsearch.client.indices.PutMappingRequest;
import org.elasticsearch.cluster.metadata.AliasMetaData;
import org.elasticsearch.cluster.metadata.MappingMetaData;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class RestIndicesAdminService extends AbstractIndicesAdminService {

	private static final Logger logger = LoggerFactory.getLogger(RestIndicesAdminService.class);

	/**
	 * Null until init runs; it may be the same client object that the factory hands to other
	 * services built with equal settings.
	 */
	protected RestHighLevelClient client = null;

	protected IndicesClient indicesClient = null;

	@Override
	public void init(final OpenSearchVo openSearchVo) {
		this.openSearchVo = openSearchVo;
		// The factory returns a client it has already cached when the settings object hashes to an
		// existing key, so no new connection is built in that case.
		this.client = RestSearchClientUtils.createClient(openSearchVo);
		// The indices facade that most admin calls below go through.
		this.indicesClient = client.indices();
	}

	@Override
	public boolean createIndex(final String indexName) {
		try {
			CreateIndexRequest request = new CreateIndexRequest(indexName);
			// Only IOException is caught here; any other exception from the client reaches the
			// caller unchanged.
			return indicesClient.create(request, RequestOptions.DEFAULT).isAcknowledged();
		} catch (IOException e) {
			throw new RuntimeException("createIndex", e);
		}
	}

	@Override
	public boolean createIndex(String indexName, Map<String, Object> settings) {
		try {
			// The map is passed to the request as given, for example {"number_of_shards": 3}.
			CreateIndexRequest request = new CreateIndexRequest(indexName).settings(settings);
			return indicesClient.create(request, RequestOptions.DEFAULT).isAcknowledged();
		} catch (IOException e) {
			throw new RuntimeException("createIndex", e);
		}
	}

	@Override
	public boolean createIndex(String indexName, String settings) {
		try {
			// The string form must be JSON, because the content type is fixed to
			// XContentType.JSON.
			CreateIndexRequest request = new CreateIndexRequest(indexName).settings(settings, XContentType.JSON);
			return indicesClient.create(request, RequestOptions.DEFAULT).isAcknowledged();
		} catch (IOException e) {
			throw new RuntimeException("createIndex", e);
		}
	}

	@Override
	public boolean updateIndexSetting(String indexName, Map<String, Object> settings) {
		// Building the request does no I/O, so it sits outside the try block.
		UpdateSettingsRequest request = new UpdateSettingsRequest(indexName).settings(settings);
		try {
			return indicesClient.putSettings(request, RequestOptions.DEFAULT).isAcknowledged();
		} catch (IOException e) {
			throw new RuntimeException("createIndex", e);
		}
	}

	@Override
	public boolean updateIndexSetting(String indexName, String settings) {
		UpdateSettingsRequest request = new UpdateSettingsRequest(indexName).settings(settings, XContentType.JSON);
		try {
			return indicesClient.putSettings(request, RequestOptions.DEFAULT).isAcknowledged();
		} catch (IOException e) {
			throw new RuntimeException("createIndex", e);
		}
	}

	@Override
	public boolean existsIndex(final String... indexName) {
		try {
			// All names go into one request, so the single boolean covers the whole set of names.
			GetIndexRequest request = new GetIndexRequest(indexName);
			return indicesClient.exists(request, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException("existsIndex", e);
		}
	}

	@Override
	public boolean deleteIndex(final String... indexName) {
		try {
			// Every name is deleted in one request and shares one acknowledgement.
			DeleteIndexRequest request = new DeleteIndexRequest(indexName);
			AcknowledgedResponse response = indicesClient.delete(request, RequestOptions.DEFAULT);
			return response.isAcknowledged();
		} catch (IOException e) {
			throw new RuntimeException("deleteIndex", e);
		}
	}

	@Override
	public String refreshAllIndices() {
		RefreshResponse response;
		try {
			// A RefreshRequest with no index names targets every index in the cluster.
			response = indicesClient.refresh(new RefreshRequest(), RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException("refreshAllIndices", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(response.toString());
		}
		// Callers get the response's toString text, not a structured result.
		return response.toString();
	}

	@Override
	public String refreshIndex(final String... indexName) {
		try {
			RefreshResponse response = indicesClient.refresh(new RefreshRequest(indexName), RequestOptions.DEFAULT);
			return response.toString();
		} catch (IOException e) {
			throw new RuntimeException("refreshIndex", e);
		}
	}

	@Override
	public boolean putMapping(final String indexName, final String tableName, final String mappingSource) {
		try {

			// Only the index name goes into the request; tableName is used only for the superclass
			// cache.
			PutMappingRequest request = new PutMappingRequest(indexName);
			request.source(mappingSource, XContentType.JSON);

			AcknowledgedResponse acknowledgedResponse = indicesClient.putMapping(request, RequestOptions.DEFAULT);
			boolean complete = acknowledgedResponse.isAcknowledged();
			// The cache is updated only after the cluster acknowledges, so an unacknowledged
			// mapping never reaches getMapping's cache lookup.
			if (complete) {
				super.putMapping(indexName, tableName, JacksonUtil.toMap(mappingSource));
			}
			return complete;
		} catch (IOException e) {
			throw new RuntimeException("putMapping", e);
		}
	}

	@Override
	public String getMapping(final String indexName, final String tableName) {
		// The cache is looked up by index name alone, and only the "properties" section is
		// returned, as JSON.
		Map<String, Object> mappings = super.getMapping(indexName);
		if (mappings != null) {
			return JacksonUtil.toJson(mappings.get("properties"));
		}
		String indexName0 = indexName;
		// On a cache miss the name may be an alias; the response is keyed by concrete index name,
		// so the first resolved index is used. For example, alias "goods" on index "goods_v2"
		// makes both the request and the lookup use "goods_v2". If nothing resolves, the name is
		// used as given.
		String[] indices = getIndexNames(indexName);
		if (indices != null && indices.length > 0) {
			indexName0 = indices[0];
		}
		GetMappingsResponse getMappingsResponse;
		try {
			GetMappingsRequest request = new GetMappingsRequest().indices(indexName0);
			getMappingsResponse = indicesClient.getMapping(request, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException("getMapping", e);
		}
		try {
			Map<String, Object> source;
			try {
				// If the response has no entry under that key, mmd is null and the resulting
				// exception is logged and rethrown wrapped.
				MappingMetaData mmd = getMappingsResponse.mappings().get(indexName0);
				source = mmd.getSourceAsMap();
			} catch (Exception e) {
				logger.error("Get Mapping Failure:", e);
				throw new RuntimeException(e);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("contains key:" + source.containsKey("properties"));
			}
			// Stored under the caller's name, not the resolved one, so the next call with the same
			// name is answered at the cache check.
			super.putMapping(indexName, tableName, source);
			return JacksonUtil.toJson(source.get("properties"));
		} catch (RuntimeException e) {
			logger.error("Get Mapping Failure:", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean addIndexAliases(final String aliases, final String indexName) {
		try {
			// A single add action links the alias to the index; the alias is not removed from any
			// other index.
			AcknowledgedResponse response = indicesClient.updateAliases(new IndicesAliasesRequest()
					.addAliasAction(IndicesAliasesRequest.AliasActions.add().index(indexName).aliases(aliases)),
					RequestOptions.DEFAULT);
			if (logger.isDebugEnabled()) {
				logger.debug(response.toString());
			}
			return response.isAcknowledged();
		} catch (IOException e) {
			logger.error("Add aliases failure:", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public String[] getIndexNames(final String aliases) {
		try {
			// A GetIndexRequest given an alias reports the concrete indices behind it.
			return indicesClient.get(new GetIndexRequest(aliases), RequestOptions.DEFAULT).getIndices();
		} catch (IOException e) {
			throw new RuntimeException("getIndexNames", e);
		}
	}

	@Override
	public Map<String, Long> getIndexDocCounts(final String... aliases) {
		Map<String, Set<AliasMetaData>> aliasesMap;
		try {
			GetAliasesRequest request = new GetAliasesRequest(aliases);
			aliasesMap = client.indices().getAlias(request, RequestOptions.DEFAULT).getAliases();
		} catch (IOException e) {
			throw new RuntimeException("getIndexDocCounts", e);
		}
		// The response map's keys become the result's keys, each counted with a separate search;
		// keys are unique, so toMap cannot hit a duplicate.
		return aliasesMap.keySet().stream().collect(Collectors.toMap((e) -> e, this::getIndexDocCount));
	}

	@Override
	public long getIndexDocCount(final String indexName) {
		// No source and size 0 mean the search returns only hit metadata, and the total count is
		// all that is read.
		SearchRequest searchRequest = new SearchRequest(indexName)
				.source(new SearchSourceBuilder().fetchSource(false).from(0).size(0));
		try {
			return getTotalSize(client.search(searchRequest, RequestOptions.DEFAULT).getHits());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public List<String> getIndexIds(final String indexName, final int page, final int pageSize) {
		// The page number is 1-based, and page 0 or below is treated as 1: page 3 with pageSize 20
		// gives from = 2 * 20 = 40.
		SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder().query(QueryBuilders.matchAllQuery())
				.fetchSource("_id", null).from((page > 0 ? page - 1 : 0) * pageSize).size(pageSize);
		SearchRequest searchRequest = new SearchRequest().indices(indexName).source(searchSourceBuilder);
		SearchHits hits;
		try {
			hits = client.search(searchRequest, RequestOptions.DEFAULT).getHits();
		} catch (IOException e) {
			throw new RuntimeException("getIndexIds", e);
		}

		// Returns null, not an empty list, when the search matches no documents at all.
		if (getTotalSize(hits) == 0) {
			return null;
		}
		// The ids come from each hit's metadata rather than from its source.
		SearchHit[] searchHits = hits.getHits();
		List<String> list = new ArrayList<>(searchHits.length);
		for (SearchHit searchHit : searchHits) {
			list.add(searchHit.getId());
		}
		return list;
	}

	@Override
	public boolean updateAliasesIndexRef(final String aliases, final String oldIndexName, final String newIndexName) {
		IndicesAliasesRequest request = new IndicesAliasesRequest();
		// Both actions go in one request, so adding the alias to the new index and removing it
		// from the old one are sent together.
		request.addAliasAction(IndicesAliasesRequest.AliasActions.add().index(newIndexName).aliases(aliases));
		request.addAliasAction(IndicesAliasesRequest.AliasActions.remove().alias(aliases).index(oldIndexName));
		try {
			return indicesClient.updateAliases(request, RequestOptions.DEFAULT).isAcknowledged();
		} catch (IOException e) {
			logger.error("Update aliases failure:", e);
			throw new RuntimeException(e);
		}
	}

	public List<String> getIndexAliases(String aliasesPrefix) {
		// The request names no aliases, so the response covers the whole cluster and filtering is
		// done locally.
		GetAliasesRequest request = new GetAliasesRequest();
		try {
			GetAliasesResponse response = indicesClient.getAlias(request, RequestOptions.DEFAULT);
			Map<String, Set<AliasMetaData>> aliasesMap = response.getAliases();
			List<String> aliasesList = new ArrayList<>(aliasesMap.size());
			aliasesMap.keySet().forEach(aliases -> {
				// A null or empty prefix keeps every key of the response map; otherwise a key is
				// kept only if it starts with the prefix.
				if (StringUtils.isEmpty(aliasesPrefix) || aliases.startsWith(aliasesPrefix)) {
					aliasesList.add(aliases);
				}
			});
			return aliasesList;
		} catch (IOException e) {
			logger.error("Update aliases failure:", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gives subclasses the client set by init.
	 */
	protected RestHighLevelClient getClient() {
		return client;
	}

	protected IndicesClient getIndicesClient() {
		return indicesClient;
	}

	@Override
	public void closeSearchClient() {
		try {
			this.client.close();
		} catch (IOException e) {
			throw new RuntimeException("closeSearchClient", e);
		}
	}

	public long getTotalSize(SearchHits hits) {
		// Reads the public totalHits field; getIndexDocCount and getIndexIds both get their counts
		// through this method.
		return hits.totalHits;
	}
}
