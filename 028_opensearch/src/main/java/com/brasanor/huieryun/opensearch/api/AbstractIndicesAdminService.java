package com.brasanor.huieryun.opensearch.api;

import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;

import java.util.Map;

/**
 * Mapping reads and writes here go only through the cache service, so
 * setIndicesMappingCacheService must run before putMapping or getMapping.
 */
public abstract class AbstractIndicesAdminService implements IIndicesAdminService {

    protected OpenSearchVo openSearchVo;
    protected IIndicesMappingCacheService indicesMappingCacheService;

    /**
     * 初始化
     *
     * @param openSearchVo 相关设置信息
     */
    public abstract void init(final OpenSearchVo openSearchVo);

    /**
     * @param indicesMappingCacheService 索引缓存服务
     */
    public void setIndicesMappingCacheService(IIndicesMappingCacheService indicesMappingCacheService) {
        this.indicesMappingCacheService = indicesMappingCacheService;
    }

    /**
     * @param indexName 索引名
     * @param tableName 数据库表名
     * @param mapping   mapping
     * @return 返回布尔值
     */
    public boolean putMapping(String indexName, String tableName, Map<String, Object> mapping) {
        // Only the cache is written and the result is always true; tableName plays no part in this
        // path.
        indicesMappingCacheService.putMappingToCache(indexName, mapping);
        return true;
    }

    /**
     * @param indexName 索引名
     * @return 索引mapping
     */
    public Map<String, Object> getMapping(String indexName) {
        return indicesMappingCacheService.getMappingFromCache(indexName);
    }
}
