package com.brasanor.huieryun.opensearch.api;

import java.util.Map;

/**
 * 索引mapping缓存服务
 *
 */
public interface IIndicesMappingCacheService {

    /**
     * 缓存查询索引
     *
     * @param indexName 索引名称
     * @return 索引结构
     */
    Map<String, Object> getMappingFromCache(String indexName);

    /**
     * 缓存保存索引
     *
     * @param indexName 索引名称
     * @param mappings  索引结构
     */
    void putMappingToCache(String indexName, Map<String, Object> mappings);

}
