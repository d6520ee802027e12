/*
 * Builds and maintains one search index from database rows, as the base for concrete builder
 * services. A full rebuild creates a new index named after the alias plus a time suffix, loads it
 * from a mapper in batches, and only then moves the alias onto it and deletes the old indices.
 * Single-record events (add, update, delete) and condition-based bulk changes go through the alias
 * instead. Spring supplies the ApplicationContext; the admin service, search service and mapper
 * are then fetched lazily from it. setMapping must be called before any other method, because
 * almost every step reads the shared mapping.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;
import com.brasanor.huieryun.opensearch.api.ISearchIndexService;
import com.brasanor.huieryun.opensearch.exceptions.IndexNotExistsException;
import com.brasanor.huieryun.opensearch.utils.CustomBeanUtils;
import com.brasanor.huieryun.opensearch.utils.MappingUtils;
import com.brasanor.huieryun.opensearch.vo.FilterFieldVo;
import com.brasanor.huieryun.opensearch.vo.IndexDocContentVo;
import com.brasanor.huieryun.opensearch.vo.IndexDocumentVo;
import com.brasanor.huieryun.opensearch.vo.SearchConditionVo;
import com.brasanor.huieryun.opensearch.vo.SearchIndexDocVo;
import com.brasanor.huieryun.searchindexbuilder.api.BaseMapper;
import com.brasanor.huieryun.searchindexbuilder.api.IIndexBuilderService;
import com.brasanor.huieryun.searchindexbuilder.constant.IndicesStructureType;
import com.brasanor.huieryun.searchindexbuilder.constant.SearchIndexBuilderConstant;
import com.brasanor.huieryun.searchindexbuilder.dto.ShardingTableTopologyDto;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;
import com.brasanor.huieryun.searchindexbuilder.vo.ExceptionIndicesVo;
import com.brasanor.huieryun.searchindexbuilder.vo.IndicesVo;
import com.brasanor.util.JacksonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * K is the primary-key type returned by the mapper and T is the entity type turned into index
 * documents.
 */
public abstract class AbstractIndexBuilderService<K, T> implements IIndexBuilderService<K, T>,
		ApplicationContextAware {
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	protected IIndicesAdminService indicesAdminService;

	protected ISearchIndexService searchIndexService;

	/**
	 * Lazily looked up by the bean name in mapping unless setMapper has already set it.
	 */
	protected BaseMapper<K, T> mapper;
	
	/**
	 * Holds alias, type name, settings, key name and class, entity type and the build flags;
	 * everything below reads it.
	 */
	protected TableToIndexMappingDto mapping;
	
	/**
	 * Defaults to 0 when the property is absent; it is copied only onto documents built from a
	 * single value map.
	 */
	@Value("${huieryun.searchindexbuilder.update.retryOnConflict:0}")
	protected int retryOnConflict=0;
	
	/**
	 * The SpEL default makes this null when unset, so createIndexAndMapping falls back to the
	 * per-mapping settings.
	 */
	@Value("${huieryun.opensearchvo.indexGlobalSettings:#{null}}")
    protected String indexGlobalSettings;
	
	protected String getAliasesName(){
		return mapping.getIndicesAliasesName();
	}
	
	protected String getIndicesTypeName(){
		return mapping.getIndicesTypeName();
	}
	
	/**
	 * createIndexAndMapping
	 * 
	 * @param indexName
	 */
	protected void createIndexAndMapping(String indexName) {
		// A non-blank global settings string takes precedence over the settings stored in the
		// mapping.
		boolean result = false;
		if (StringUtils.isNotBlank(indexGlobalSettings)) {
			result = getIndicesAdminService().createIndex(indexName, indexGlobalSettings);
		} else {
			result = getIndicesAdminService().createIndex(indexName, mapping.getIndicesSettings());
		}
		
		// Failing to create the index aborts the build with a RuntimeException, before any mapping
		// or data is written.
		if (result == false) {
			throw new RuntimeException("createIndex,indexName" + indexName + "is Failure!");
		}

		// Without a field-type definition file the index keeps only its settings, and no mapping
		// is put.
		String indexMappingFileName = mapping.getIndicesFieldTypeDefineFileName();
		if (indexMappingFileName == null) {
			return;
		}
		// The configured file is tried first; if it yields nothing, the bundled dynamic-templates
		// resource is loaded through this class's class loader.
		String mappingSource = MappingUtils.getMappingJson(indexMappingFileName, null);
		if (mappingSource == null) {
			mappingSource = MappingUtils.getMappingJson("/templates/dynamic_templates.json",
					AbstractIndexBuilderService.class.getClassLoader());
		}

		// When neither source yields JSON, the index is left without an explicit mapping and no
		// error is raised.
		if (mappingSource == null) {
			return ;
		}
		result = getIndicesAdminService()
				.putMapping(indexName, mapping.getIndicesTypeName(), mappingSource);
		
		if (result == false) {
			throw new RuntimeException("createMapping,indexName" + indexName + "is Failure!");
		}
	}

	/**
	 * createIndexNewName
	 * 
	 * @param aliasesName
	 * @return
	 */
	protected String createIndexNewName(String aliasesName) {
		// The new name is the alias, an underscore, then the current time formatted by
		// SF_DATE_TIME, so repeated rebuilds get distinct index names.
		return String.format("%s_%s", aliasesName, SF_DATE_TIME.format(System.currentTimeMillis()));
	}
	
	/**
	 * addOrUpdateIndexWithAliasesRef
	 * 
	 * @param indexAliasesName 索引别名
	 * @param newIndexName 新创建的索引名
	 */
	protected void addOrUpdateIndexWithAliasesRef(String indexAliasesName, String newIndexName) {
		// The check runs against the alias name; if it resolves, every index currently behind the
		// alias is moved to the new index and then deleted together.
		if (getIndicesAdminService().existsIndex(new String[] { indexAliasesName })) {
			// 指定别名索引存在，则替换成新的索引
			String[] oldIndexNames = getIndicesAdminService().getIndexNames(indexAliasesName);

			// Each old index is re-pointed one at a time; the old indices are deleted only after
			// the loop finishes.
			for (String oldIndexName : oldIndexNames) {
				getIndicesAdminService()
						.updateAliasesIndexRef(indexAliasesName, oldIndexName, newIndexName);
			}
			// 删除旧索引
			getIndicesAdminService().deleteIndex(oldIndexNames);
		} else {
			// 指定别名索引不存在，则为新索引添加别名
			getIndicesAdminService().addIndexAliases(indexAliasesName, newIndexName);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.brasanor.huieryun.searchindexbuilder.api.IIndexBuilderService#buildAllIndex()
	 */
	public void buildAllIndex() {
		// A null params map picks the unfiltered loaders in buildAllIndex.
		buildAllIndex(null);
	}
	
	/**
	 * buildAllIndex
	 * 
	 * @param params
	 */
	public void buildAllIndex(Map<String, ?> params) {

		// Order matters: create the new index, fill it completely, and only then switch the alias.
		// Until the switch, readers keep seeing the old indices, and an exception during loading
		// leaves the alias where it was.
		String indexAliasesName = getAliasesName();

		String newIndexName = createIndexNewName(indexAliasesName);

		// 创建索引和对应的mapping
		createIndexAndMapping(newIndexName);

		// Sharded tables are read one physical table at a time. A null or empty params map selects
		// the loaders without filter parameters.
		if (mapping.isDrdsShardingTable()) {
			if (null != params && !params.isEmpty()) {
				shardingTableBuildAllIndex(params, newIndexName);
			}else{
				shardingTableBuildAllIndex(newIndexName);
			}
		} else {
			if (null != params && !params.isEmpty()) {
				singleTableBuildAllIndex(params,newIndexName);
			}else{
				singleTableBuildAllIndex(newIndexName);
			}
		}

		// Runs only after every batch has been written to the new index name.
		addOrUpdateIndexWithAliasesRef(indexAliasesName, newIndexName);
	}

	/**
	 * singleTableBuildAllIndex
	 * 
	 * @param newIndexName
	 */
	private void singleTableBuildAllIndex(String newIndexName) {
		// Paging is used only when there are more than BATCH_SIZE rows and the mapping enables
		// page builds; otherwise every row is loaded and indexed in a single call.
		long count = getMapper().countAll();
		if (count > SearchIndexBuilderConstant.BATCH_SIZE && mapping.isPageBuildIndex()) {
			Map<String, K> map = getMapper().findMaxAndMinId();
			// Paging starts from the value stored under "minId" in the map returned by the mapper.
			K minId = map.get("minId"), actualMaxId = null;
			long actualCount = 0;
			int runtime = 0;
			List<T> list = null;
			do {
				// Each round asks the mapper for the upper id of the next batch of up to
				// BATCH_SIZE rows, then loads the rows between the current lower id and that
				// bound.
				actualMaxId = getMapper().findMaxId(minId, SearchIndexBuilderConstant.BATCH_SIZE);

				list = getMapper().findByMaxAndMinId(minId, actualMaxId);
				// An empty batch ends paging at once, so a range with no rows stops the loop
				// rather than repeating it.
				if (list.isEmpty()) {
					break;
				}
				// The upper bound of this round becomes the lower bound of the next round.
				minId = actualMaxId;

				batchAddIndex(newIndexName, list);
				actualCount += list.size();
				runtime++;
			} while (list.size() >= SearchIndexBuilderConstant.BATCH_SIZE);
			// The loop continues while a round returns at least BATCH_SIZE rows. With a batch size
			// of 1000, rounds of 1000, 1000 and 500 rows stop after the third, logging runtime 3
			// and fetch count 2500 beside the database count.
			logger.info("db record count={},fetch record count={},runtime={}", count, actualCount,
					runtime);
		} else {
			List<T> list;
			list = getMapper().findAll();

			batchAddIndex(newIndexName, list);
		}
	}
	
	/**
     * singleTableBuildAllIndex
     * 
     * @param params
     * @param newIndexName
     */
    private void singleTableBuildAllIndex(Map<String, ?> params, String newIndexName) {
        // Same paging scheme as the unfiltered version, with params passed to every count, bound
        // and fetch query.
        long count = getMapper().countAll(params);
        if (count > SearchIndexBuilderConstant.BATCH_SIZE && mapping.isPageBuildIndex()) {
            Map<String, K> map = getMapper().findMaxAndMinId(params);
            K minId = map.get("minId"), actualMaxId = null;
            long actualCount = 0;
            int runtime = 0;
            List<T> list = null;
            do {
                actualMaxId = getMapper().findMaxId(minId, SearchIndexBuilderConstant.BATCH_SIZE, params);

                list = getMapper().findByMaxAndMinId(minId, actualMaxId, params);
                if (list.isEmpty()) {
                    break;
                }
                minId = actualMaxId;

                batchAddIndex(newIndexName, list);
                actualCount += list.size();
                runtime++;
            } while (list.size() >= SearchIndexBuilderConstant.BATCH_SIZE);
            logger.info("db record count={},fetch record count={},runtime={}", count, actualCount,
                    runtime);
        } else {
            List<T> list;
            list = getMapper().findAll(params);

            batchAddIndex(newIndexName, list);
        }
    }

	/**
	 * shardingTableBuildAllIndex
	 * 
	 * @param newIndexName
	 */
	private void shardingTableBuildAllIndex(String newIndexName) {
		// The topology lists the node and physical table for each shard of the logical table. Each
		// shard is counted and paged on its own, and all of them write into the same new index.
		List<ShardingTableTopologyDto> tables = getMapper().showShardingTableTopology(
				mapping.getTableName());

		for (ShardingTableTopologyDto table : tables) {
			List<T> list;
			long count = getMapper().countAll(table.getNodeName(), table.getTableName());

			if (count > SearchIndexBuilderConstant.BATCH_SIZE && mapping.isPageBuildIndex()) {
				Map<String, K> map = getMapper().findMaxAndMinId(table.getNodeName(),
						table.getTableName());
				K minId = map.get("minId"), actualMaxId = null;
				long actualCount = 0;
				int runtime = 0;
				do {
					actualMaxId = getMapper().findMaxId(table.getNodeName(), table.getTableName(),
							minId, SearchIndexBuilderConstant.BATCH_SIZE);
					
					list = getMapper().findByMaxAndMinId(table.getNodeName(), table.getTableName(),
									minId, actualMaxId);
					if (list.isEmpty()) {
						break;
					}
					minId = actualMaxId;

					batchAddIndex(newIndexName, list);
					actualCount += list.size();
					runtime++;
				} while (list.size() >= SearchIndexBuilderConstant.BATCH_SIZE);
				logger.info("db record count={},fetch record count={},runtime={}", count,
						actualCount, runtime);
			} else {
				list = getMapper().findAll(table.getNodeName(), table.getTableName());

				batchAddIndex(newIndexName, list);
			}
		}
	}
	
	/**
     * shardingTableBuildAllIndex
     * 
     * @param params
     * @param newIndexName
     */
    private void shardingTableBuildAllIndex(Map<String, ?> params, String newIndexName) {
        // Filtered sharded variant: the same per-shard rules apply, with params added to each
        // mapper call.
        List<ShardingTableTopologyDto> tables = getMapper().showShardingTableTopology(
                mapping.getTableName());

        for (ShardingTableTopologyDto table : tables) {
            List<T> list;
            long count = getMapper().countAll(table.getNodeName(), table.getTableName(), params);

            if (count > SearchIndexBuilderConstant.BATCH_SIZE && mapping.isPageBuildIndex()) {
                Map<String, K> map = getMapper().findMaxAndMinId(table.getNodeName(),
                        table.getTableName(), params);
                K minId = map.get("minId"), actualMaxId = null;
                long actualCount = 0;
                int runtime = 0;
                do {
                    actualMaxId = getMapper().findMaxId(table.getNodeName(), table.getTableName(),
                            minId, SearchIndexBuilderConstant.BATCH_SIZE, params);
                    
                    list = getMapper().findByMaxAndMinId(table.getNodeName(), table.getTableName(),
                                    minId, actualMaxId, params);
                    if (list.isEmpty()) {
                        break;
                    }
                    minId = actualMaxId;

                    batchAddIndex(newIndexName, list);
                    actualCount += list.size();
                    runtime++;
                } while (list.size() >= SearchIndexBuilderConstant.BATCH_SIZE);
                logger.info("db record count={},fetch record count={},runtime={}", count,
                        actualCount, runtime);
            } else {
                list = getMapper().findAll(table.getNodeName(), table.getTableName(), params);

                batchAddIndex(newIndexName, list);
            }
        }
    }
	
	/**
	 * batchAddIndex
	 * 
	 * @param newIndexName
	 * @param list
	 */
	protected void batchAddIndex(String newIndexName, List<T> list) {
		// Null or empty input, and an empty result from wrapDocs, both return without calling the
		// search service.
		if (list == null || list.isEmpty()){
			return;
		}
		// wrapDocs is a protected hook, so a subclass can change how entities become field maps.
		List<Map<String,Object>> docValueMaps = wrapDocs(list);
		
		if(null==docValueMaps || docValueMaps.isEmpty()){
		    return;
		}
		
        // 将实体数据转换成搜索实体
        List<IndexDocContentVo> docs = convertIndexDocContent(docValueMaps);
        // 添加搜索实体索引
		getSearchIndexService().addData(new IndexDocumentVo(newIndexName,
				mapping.getIndicesTypeName(), docs));
	}
	
	protected List<Map<String, Object>> wrapDocs(List<T> docValues) {
        return CustomBeanUtils.objectsToMaps(docValues);
    }
    
    /**
     * Single-entity counterpart of wrapDocs, used by the map-based add and update paths for
     * non-SINGLE structures.
     */
    protected Map<String,Object> wrapDoc(T docValue) {
        return CustomBeanUtils.describe(docValue);
    }
	
	public List<IndicesVo> getIndicesInfo() {

		// Returns null when the alias does not resolve, and also when the document counts cannot
		// be read, since that exception is only logged.
		if (!getIndicesAdminService().existsIndex(new String[] { getAliasesName() })) {
			return null;
		}

		Map<String, Long> indicesDocCounts = null;
		try {
			indicesDocCounts = getIndicesAdminService().getIndexDocCounts(
					new String[] { getAliasesName() });
		} catch (Exception e) {
			// 如果索引不存在，或者索引的mapping编译报错，抛出异常
			logger.error("get indicesInfo failure!", e);
		}
		if (indicesDocCounts == null || indicesDocCounts.isEmpty()) {
			return null;
		}
		
		// A value of -1 means "no database count". The tables are counted only for mappings built
		// in full, summing every shard for sharded tables.
		long rowCount = -1;
		if (mapping.isBuildAll()) {
			if (mapping.isDrdsShardingTable()) {
				List<ShardingTableTopologyDto> tables = getMapper().showShardingTableTopology(
						mapping.getTableName());
				rowCount = 0;
				for (ShardingTableTopologyDto table : tables) {
					rowCount += getMapper().countAll(table.getNodeName(), table.getTableName());
				}
			} else {
				rowCount = getMapper().countAll();
			}
		}
		
		return wrapIndicesInfo(indicesDocCounts,rowCount);
	}

	/**
	 * Produces one entry per index behind the alias, each carrying the same database row count.
	 */
	protected List<IndicesVo> wrapIndicesInfo(Map<String, Long> indicesDocCounts,long rowCount){
		List<IndicesVo> indicesVos = new ArrayList<IndicesVo>();
		IndicesVo indicesVo = null;
		for (Map.Entry<String, Long> entry : indicesDocCounts.entrySet()) {
			indicesVo = new IndicesVo();
			indicesVo.setAliasesName(getAliasesName());
			indicesVo.setTypeName(mapping.getIndicesTypeName());
			indicesVo.setIndicesName(entry.getKey());
			indicesVo.setIndicesDocCount(entry.getValue());
			// Without a database count the row count mirrors the document count, so the comparison
			// below always reports normal.
			if (rowCount >= 0) {
				indicesVo.setTableRowCount(rowCount);
			} else {
				indicesVo.setTableRowCount(entry.getValue());
			}

			// The index name is split on underscores and the third piece becomes the last update
			// time: "a_b_c" gives "c", and a name with fewer than three pieces leaves it unset.
			String[] keyArrays = entry.getKey().split("_");

			if (keyArrays.length > 2) {
				indicesVo.setLastUpdateTime(keyArrays[2]);
			}

			// The abnormal-count label is set only when a database count exists and differs, for
			// example 100 rows against 98 documents.
			if (rowCount >= 0 && rowCount != entry.getValue()) {
				indicesVo.setStatusName("数量异常");
			} else {
				indicesVo.setStatusName("正常");
			}

			indicesVos.add(indicesVo);
		}

		return indicesVos;
	}
	
	/**
	 * SINGLE structures index the column strings converted directly to a map. Other structures
	 * first populate the entity type and then apply wrapDoc.
	 */
	public MessageResponse addIndex(Map<String, String> columns) {
		if (logger.isDebugEnabled()) {
			logger.debug("process addIndex event,indicesTypeName={},columns={}",
					mapping.getIndicesTypeName(), JacksonUtil.toJson(columns));
		}

		Map<String,Object> convertMap = null;
        if (mapping.getIndicesStructureType() == IndicesStructureType.SINGLE) {
            convertMap = CustomBeanUtils.convertMap(columns);
        } else {
            // A failed populate or wrapDoc is logged and leaves convertMap null, so the event is
            // acknowledged as SUCCESS without indexing anything.
            try {
                convertMap=wrapDoc((T) CustomBeanUtils.populate(columns, mapping.getEntityType()));
            } catch (Exception e) {
            	// ignore exception 
                logger.error("wrapDoc failure!", e);
            }
        }
        
        if (convertMap == null) {
            return MessageResponse.SUCCESS;
        }
        try {
        	// Only a missing index is reported as ERROR; any other exception from the search
        	// service propagates to the caller.
        	IndexDocumentVo documentVo = convertIndexDocumentVo(convertMap);
        	
            getSearchIndexService().addData(documentVo);
        } catch (IndexNotExistsException e) {
            // 索引不存在时返回错误
            return MessageResponse.ERROR;
        }

        return MessageResponse.SUCCESS;
	}
	
	/**
	 * A null entity is treated as nothing to do and reported as SUCCESS.
	 */
	protected MessageResponse addIndex(String key, T docValue) {

		if (docValue == null) {
			return MessageResponse.SUCCESS;
		}

		// 添加索引
		IndexDocumentVo documentVo = convertIndexDocumentVo(CustomBeanUtils.describe(docValue));
		getSearchIndexService().addData(documentVo);

		return MessageResponse.SUCCESS;
	}
	
	/**
	 * Builds the document the same way as addIndex. The partialUpdate flag selects updateData,
	 * otherwise addData is used, and both target the alias.
	 */
	public MessageResponse updateIndex(Map<String, String> columns) {

		if (logger.isDebugEnabled()) {
			logger.debug("process updateIndex event,getIndicesTypeName={},columns={}",
					getIndicesTypeName(), JacksonUtil.toJson(columns));
		}

		
		Map<String,Object> convertMap = null;
        if (mapping.getIndicesStructureType() == IndicesStructureType.SINGLE) {
            convertMap = CustomBeanUtils.convertMap(columns);
        } else {
            try {
                convertMap=wrapDoc((T) CustomBeanUtils.populate(columns, mapping.getEntityType()));
            } catch (Exception e) {
            	// ignore exception
                logger.error("wrapDoc failure!", e);
            }
        }
        
        if (convertMap == null) {
            return MessageResponse.SUCCESS;
        }

        try {
        	IndexDocumentVo documentVo = convertIndexDocumentVo(convertMap);
        	if (mapping.isPartialUpdate()) {
        		getSearchIndexService().updateData(documentVo);
        	} else {
        		getSearchIndexService().addData(documentVo);
            }
        	 
        } catch (IndexNotExistsException e) {
            // 索引不存在时返回错误
            return MessageResponse.ERROR;
        }
        
        return MessageResponse.SUCCESS;
	}

	
	
	/**
     * updateIndices
     * 
     * @param docValues
     * @return
     */
    public MessageResponse updateIndices(Collection<T> docValues) {
        // Only null returns early; an empty collection still goes on to the existence check and
        // the write.
        if (docValues == null) {
            return MessageResponse.SUCCESS;
        }
        
        // When the alias does not resolve, an index is created whose name is the alias itself,
        // using the same settings and mapping rules as a rebuild.
        if (!getIndicesAdminService().existsIndex(new String[] { getAliasesName() })) {
            // 索引不存在时创建新索引
            createIndexAndMapping(getAliasesName());
        } 
        
		// The list form converts every entity's map into its own document; unlike the single-map
		// form, it does not set retryOnConflict.
		IndexDocumentVo documentVo = convertIndexDocumentVo(CustomBeanUtils.objectsToMaps(docValues));

		if (mapping.isPartialUpdate()) {
			getSearchIndexService().updateData(documentVo);
		} else {
			getSearchIndexService().addData(documentVo);
		}

        return MessageResponse.SUCCESS;
    }
	
	/**
	 * convertIndexDocumentVo
	 * 
	 * @param key
	 * @return
	 */
	private IndexDocumentVo convertIndexDocumentVo(String key) {
		// Builds a document that carries only the id, which is all that deleteData needs.
		List<IndexDocContentVo> docs = new ArrayList<IndexDocContentVo>(1);
		IndexDocContentVo doc = new IndexDocContentVo();
		doc.setIndexId(key);
		docs.add(doc);
		return new IndexDocumentVo(getAliasesName(), getIndicesTypeName(), docs);
	}
	
	/**
	 * convertIndexDocumentVo
	 * 
	 * @param docValueMap
	 * @return
	 */
	private IndexDocumentVo convertIndexDocumentVo(Map<String, Object> docValueMap) {
		// Used for every single-record add and update; this is the only converter that applies
		// retryOnConflict.
		List<IndexDocContentVo> docs = new ArrayList<IndexDocContentVo>(1);
		
		IndexDocContentVo doc = wrapIndexDocContentVo(docValueMap);
		
		docs.add(doc);

		IndexDocumentVo documentVo = new IndexDocumentVo(getAliasesName(),
				getIndicesTypeName(), docs);
		documentVo.setRetryOnConflict(retryOnConflict);
		return documentVo;
	}
	
    /**
     * @param docValueMap
     * @return
     */
    private IndexDocContentVo wrapIndexDocContentVo(Map<String, Object> docValueMap) {
        // The map is changed in place: for a key class outside java.lang, the key field is removed
        // and the id comes from its text with every double quote removed, so {"a":1} becomes
        // {a:1}. Keys of java.lang types stay in the map and use their plain toString.
        IndexDocContentVo doc = new IndexDocContentVo();
        Object key = docValueMap.get(mapping.getKeyName());
        // 主键非java.lang类型时从docValueMap中移除，去掉引号后作为索引ID
        if (!mapping.getKeyClassType().getName().startsWith("java.lang")) {
            docValueMap.remove(mapping.getKeyName());
            doc.setIndexId(key.toString().replaceAll("\"", ""));
        } else {
            doc.setIndexId(key.toString());
        }
        doc.setDocValueMap(docValueMap);
        return doc;
    }
    
    /**
     * convertIndexDocumentVo
     * 
     * @param docValueMaps
     * @return
     */
    private IndexDocumentVo convertIndexDocumentVo(List<Map<String,Object>> docValueMaps) {
        // Wraps each map through the same id rules and targets the alias.
        List<IndexDocContentVo> docs = convertIndexDocContent(docValueMaps);

        return new IndexDocumentVo(getAliasesName(), getIndicesTypeName(), docs);
    }

    /**
     * convertIndexDocContent
     * 
     * @param docValueMaps
     * @return
     */
    private List<IndexDocContentVo> convertIndexDocContent(List<Map<String, Object>> docValueMaps) {
        // Shared by batch loading and updateIndices, so both derive document ids in the same way.
        List<IndexDocContentVo> docs=new ArrayList<IndexDocContentVo>(docValueMaps.size());
        IndexDocContentVo doc = null;
        for (Map<String,Object> docValueMap : docValueMaps) {
            doc = wrapIndexDocContentVo(docValueMap);
            docs.add(doc);
        }
        return docs;
    }

	/**
	 * The entity is described into a map and written by partial update or full add according to
	 * the mapping; a missing index gives ERROR.
	 */
	public MessageResponse updateIndex(String key, T docValue) {
		if (docValue == null) {
			return MessageResponse.SUCCESS;
		}

		try {

			// 更新索引
			IndexDocumentVo documentVo = convertIndexDocumentVo(CustomBeanUtils.describe(docValue));

			if (mapping.isPartialUpdate()) {
				getSearchIndexService().updateData(documentVo);
			} else {
				getSearchIndexService().addData(documentVo);
			}
		} catch (IndexNotExistsException e) {
			// 索引不存在时返回错误
			return MessageResponse.ERROR;
		}

		return MessageResponse.SUCCESS;
	}

	/**
	 * The filters are applied against the alias. This method always returns SUCCESS, and failures
	 * surface only as exceptions.
	 */
	public MessageResponse updateIndexByCondition(List<FilterFieldVo> conditions,
			Map<String, Object> docValueMap) {
		SearchConditionVo conditionVo = new SearchConditionVo(getAliasesName(),
				getIndicesTypeName());
		conditionVo.setFilterFields(conditions);

		// 按条件批量更新索引
		getSearchIndexService().updateDataByCondition(conditionVo, docValueMap);

		return MessageResponse.SUCCESS;
	}

	public MessageResponse deleteIndex(Map<String, String> columns) {
		if (logger.isDebugEnabled()) {
			logger.debug("process deleteIndex event,indicesTypeName()={},columns={}",
					getIndicesTypeName(), JacksonUtil.toJson(columns));
		}
		// The key is read from the column map under the mapping's key name and used as the raw
		// document id.
		return deleteIndexByKey(columns.get(mapping.getKeyName()));
	}

	
	/**
	 * Deletes a single document behind the alias by id; only a missing index turns into ERROR.
	 */
	public MessageResponse deleteIndexByKey(String key) {
		try {
			// 删除索引
			getSearchIndexService().deleteData(convertIndexDocumentVo(key));
		} catch (IndexNotExistsException e) {
			// 索引不存在时返回错误
			return MessageResponse.ERROR;
		}
		return MessageResponse.SUCCESS;
	}

	/**
	 * Bulk delete by filters against the alias; like the update-by-condition path, it returns
	 * SUCCESS unless an exception escapes.
	 */
	public MessageResponse deleteIndexByCondition(List<FilterFieldVo> conditions) {
		SearchConditionVo conditionVo = new SearchConditionVo(getAliasesName(),
				getIndicesTypeName());
		conditionVo.setFilterFields(conditions);
		// 按条件批量删除索引
		getSearchIndexService().deleteDataByCondition(conditionVo);

		return MessageResponse.SUCCESS;
	}

	public T getIndexByKey(String key) {
		try {
			// Only the first returned document is converted to the entity type. A missing index is
			// ignored and gives null.
			IndexDocContentVo indexDoc = getSearchIndexService().getIndexDocContent(
					new SearchIndexDocVo(getAliasesName(), getIndicesTypeName(), key)).get(0);
			return (T) indexDoc.getDocValue(mapping.getEntityType());
		} catch (IndexNotExistsException e) {
			// 如果索引不存在，忽略错误
		}

		return null;
	}
	
	/**
	 * Compares every database key with document ids read from the index, then deletes documents
	 * that have no row and reports rows that have no document.
	 */
	public ExceptionIndicesVo fixExceptionIndices() {
		List<K> newList = getMapper().findAllKey();

		// More than 50000 database keys aborts with an exception that asks for a full rebuild
		// instead.
		if (newList.size() > 50000) {
			throw new RuntimeException("索引量过大，建议采用重新构建方法修复！");
		}

		// Ids are requested with the arguments 0 and 1000; a null result means the index has no
		// documents and becomes an empty list.
		List<String> oldList = getIndicesAdminService().getIndexIds(getAliasesName(), 0, 1000);
		if (oldList == null) {
			// 索引中没有文档时 getIndexIds 返回 null
			oldList = new ArrayList<String>();
		}

		ExceptionIndicesVo vo = new ExceptionIndicesVo();
		vo.setAliasesName(getAliasesName());
		vo.setTypeName(getIndicesTypeName());

		// Database keys are compared as their JSON strings against the index ids, so the two sides
		// must serialize to the same text.
		List<String> missedKeys = new ArrayList<String>();
		List<String> deletedKeys = new ArrayList<String>();
		deletedKeys.addAll(oldList);

		for (K k : newList) {
			missedKeys.add(CustomBeanUtils.toJson(k));
		}

		if (logger.isInfoEnabled()) {
			logger.info("missedKeys.size={},deletedKeys.size={},oldList.size={}", missedKeys.size(),
					deletedKeys.size(), oldList.size());
		}

		// The first removal is taken against the full key list before missedKeys shrinks. Database
		// {1,2,3} against index {2,3,4} gives deletedKeys {4} and missedKeys {1}.
		deletedKeys.removeAll(missedKeys);
		missedKeys.removeAll(oldList);

		if (logger.isInfoEnabled()) {
			logger.info("missedKeys.size={},deletedKeys.size={},oldList.size={}", missedKeys.size(),
					deletedKeys.size(), oldList.size());
		}
		vo.setDeletedKeys(deletedKeys);
		vo.setMissedKeys(missedKeys);

		// Deleted documents are reported, then removed by id in one deleteData call against the
		// alias.
		if (!deletedKeys.isEmpty()) {
		    List<Object> deletedDocs = new ArrayList<Object>(deletedKeys.size());
		    
		    // For composite key classes, the stale documents are fetched with only their key
		    // fields so the report shows readable key values; otherwise the raw ids are reported.
		    if (mapping.getKeyClassFieldNames() != null) {
		        // 如果主键是自定义类型 只显示主键的字段
		        SearchIndexDocVo searchCondition = new SearchIndexDocVo(getAliasesName(), getIndicesTypeName());
		        searchCondition.setIds(deletedKeys.toArray(new String[deletedKeys.size()]));
		        searchCondition.setIncludeFields(mapping.getKeyClassFieldNames().toArray(new String[mapping.getKeyClassFieldNames().size()]));
		        List<IndexDocContentVo> list = getSearchIndexService().getIndexDocContent(searchCondition);
                for (IndexDocContentVo doc : list) {
                    deletedDocs.add(doc.getDocValueMap());
                }
            } else {
                for (String deletedKey : deletedKeys) {
                    deletedDocs.add(deletedKey);
                }
            }
		    
			vo.setDeletedDocs(deletedDocs);

			IndexDocumentVo doc = new IndexDocumentVo(getAliasesName(), getIndicesTypeName());
			List<IndexDocContentVo> contents = new ArrayList<IndexDocContentVo>(deletedKeys.size());
			for (String deletedKey : deletedKeys) {
				IndexDocContentVo content = new IndexDocContentVo();
				content.setIndexId(deletedKey);
				contents.add(content);
			}
			doc.setContents(contents);

			getSearchIndexService().deleteData(doc);
		}

		if (!missedKeys.isEmpty()) {
			List<Object> missedDocs = new ArrayList<Object>(missedKeys.size());

			// Each missed key is matched back to its database key by JSON comparison, a nested
			// scan, and that key's toString is reported.
			for (String missedKey : missedKeys) {
				for (K k : newList) {
					if (CustomBeanUtils.toJson(k).equals(missedKey)) {
					    missedDocs.add(k.toString());
						break;
					}
				}
			}

			vo.setMissedDocs(missedDocs);
		}
		return vo;
	}

	/**
	 * Set by Spring through setApplicationContext; the lazy getters below dereference it, so it
	 * must be set before their first use.
	 */
	private ApplicationContext context;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework
	 * .context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}

	public IIndicesAdminService getIndicesAdminService() {
		// The service is resolved from the context on first call and cached afterwards; a value
		// already in the field is kept.
		if (indicesAdminService == null) {
			indicesAdminService = context.getBean(IIndicesAdminService.class);
		}
		return indicesAdminService;
	}

	public ISearchIndexService getSearchIndexService() {
		if (searchIndexService == null) {
			searchIndexService = context.getBean(ISearchIndexService.class);
		}
		return searchIndexService;
	}

	protected BaseMapper<K, T> getMapper() {
		if (mapper == null) {
			// Resolved by the mapper bean name from the mapping, so setMapping must come first
			// unless setMapper was used.
			mapper = context.getBean(mapping.getEntityMapperName(), BaseMapper.class);
		}
		return mapper;
	}

	/**
	 * A mapper set here bypasses the context lookup entirely.
	 */
	protected void setMapper(BaseMapper<K, T> mapper) {
		this.mapper = mapper;
	}
	
	public TableToIndexMappingDto getMapping() {
		return mapping;
	}
	
	/**
	 * @param mapping 要设置的 mapping
	 */
	public void setMapping(TableToIndexMappingDto mapping) {
		// Every operation reads this object; replacing it changes the alias, type and build rules
		// for later calls.
		this.mapping = mapping;
	}
 
	
}
