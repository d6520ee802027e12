/*
 * Builds the search, indexing and index-admin service objects for a configured provider. Each
 * public method rejects a null parameter object, turns its type string into a SearchProviderType,
 * maps that constant to a fully qualified implementation class name, and has initializeService
 * load and instantiate that class by reflection. It then calls init with the same parameters
 * before returning the object. The search and admin services also get the mapping cache service,
 * set after init. Because classes are resolved by name at run time, this factory holds no
 * compile-time reference to any provider implementation.
 */
package com.brasanor.huieryun.opensearch.api;

import com.brasanor.huieryun.opensearch.enums.SearchProviderType;
import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 开放式搜索服务工厂类
 */
public class OpenSearchFactory {
    /**
     * Shared by all methods to log creation steps and class-loading failures.
     */
    private static final Logger logger = LoggerFactory.getLogger(OpenSearchFactory.class);

    /**
     * 生成{@link IOpenSearchService}对象
     *
     * @param openSearchVo 连接参数
     * @param indicesMappingCacheService 索引栏目缓存服务接口
     * @return {@link IOpenSearchService}对象
     */
    public static IOpenSearchService createOpenSearch(OpenSearchVo openSearchVo,
            IIndicesMappingCacheService indicesMappingCacheService) {

        // A null parameter object fails fast with an unchecked exception before any lookup or
        // class loading.
        if (openSearchVo == null) {
            throw new RuntimeException("OpenSearchFactory createOpenSearch failure , OpenSearchVo must is not null!");
        }

        // Among the three factory methods, only this one checks the server address list; a null or
        // empty array is rejected.
        String[] addresses = openSearchVo.getAddresses();
        if (addresses == null || addresses.length == 0) {
            throw new IllegalArgumentException("搜索服务器地址尚未指定");
        }

        // Upper-casing makes the match case-insensitive, so "es7_4" selects ES7_4; a string naming
        // no constant makes valueOf throw IllegalArgumentException.
        SearchProviderType provider = SearchProviderType.valueOf(openSearchVo.getType().toUpperCase());
        if (null == provider)
            throw new IllegalArgumentException("未指定搜索客户端类型");

        AbstractOpenSearchService openSearchService = null;
        // Each case names the implementation in the provider package for that constant, and only
        // the chosen class is loaded; the default branch leaves the variable null.
        switch (provider) {
        case ES:
            openSearchService = initializeService(AbstractOpenSearchService.class,
                    "com.brasanor.huieryun.opensearch.provider.es5.ElasticSearchService");
            break;
        case ES6:
            openSearchService = initializeService(AbstractOpenSearchService.class,
                    "com.brasanor.huieryun.opensearch.provider.es6.RestSearchService");
            break;
        case ES6_5:
            openSearchService = initializeService(AbstractOpenSearchService.class,
                    "com.brasanor.huieryun.opensearch.provider.es65.RestSearchService");
            break;
        case ES6_8:
            openSearchService = initializeService(AbstractOpenSearchService.class,
                    "com.brasanor.huieryun.opensearch.provider.es68.RestSearchService");
            break;
        case ES7_1:
            openSearchService = initializeService(AbstractOpenSearchService.class,
                    "com.brasanor.huieryun.opensearch.provider.es71.RestSearchService");
            break;
        case ES7_4:
            openSearchService = initializeService(AbstractOpenSearchService.class,
                    "com.brasanor.huieryun.opensearch.provider.es74.RestSearchService");
            break;
        default:
            break;
        }

        // Reached when the provider constant has no case in the switch above.
        if (null == openSearchService)
            throw new IllegalArgumentException("找不到指定搜索客户端类型的实现类");

        // The cache service is still unset while init runs, because it is assigned only on the
        // next line.
        openSearchService.init(openSearchVo);
        openSearchService.setIndicesMappingCacheService(indicesMappingCacheService);
        return openSearchService;
    }

    /**
     * 生成{@link ISearchIndexService}对象
     *
     * @param openSearchVo 连接参数
     * @return IndexService 对象
     */
    public static ISearchIndexService createSearchIndexService(OpenSearchVo openSearchVo) {

        if (openSearchVo == null) {
            throw new RuntimeException(
                    "OpenSearchFactory createSearchIndexService failure , OpenSearchVo must is not null!");
        }

        logger.debug("OpenSearchFactory createSearchIndexService init ... ");

        // Same case-insensitive mapping as createOpenSearch, but the address list is not checked
        // here.
        SearchProviderType provider = SearchProviderType.valueOf(openSearchVo.getType().toUpperCase());
        if (null == provider)
            throw new IllegalArgumentException("未指定搜索客户端类型");

        // For each provider this picks the index-service class from the same package that
        // createOpenSearch uses for that provider.
        AbstractSearchIndexService searchIndexService = null;
        switch (provider) {
        case ES:
            searchIndexService = initializeService(AbstractSearchIndexService.class,
                    "com.brasanor.huieryun.opensearch.provider.es5.ElasticSearchIndexService");
            break;
        case ES6:
            searchIndexService = initializeService(AbstractSearchIndexService.class,
                    "com.brasanor.huieryun.opensearch.provider.es6.RestIndexService");
            break;
        case ES6_5:
            searchIndexService = initializeService(AbstractSearchIndexService.class,
                    "com.brasanor.huieryun.opensearch.provider.es65.RestIndexService");
            break;
        case ES6_8:
            searchIndexService = initializeService(AbstractSearchIndexService.class,
                    "com.brasanor.huieryun.opensearch.provider.es68.RestIndexService");
            break;
        case ES7_1:
            searchIndexService = initializeService(AbstractSearchIndexService.class,
                    "com.brasanor.huieryun.opensearch.provider.es71.RestIndexService");
            break;
        case ES7_4:
            searchIndexService = initializeService(AbstractSearchIndexService.class,
                    "com.brasanor.huieryun.opensearch.provider.es74.RestIndexService");
            break;
        default:
            break;
        }

        if (null == searchIndexService)
            throw new IllegalArgumentException("找不到指定搜索客户端类型的实现类");

        // Index services receive only the connection parameters; no mapping cache service is
        // passed to them.
        searchIndexService.init(openSearchVo);
        return searchIndexService;
    }

    /**
     * 生成{@link IIndicesAdminService}对象
     *
     * @param openSearchVo 连接参数
     * @param indicesMappingCacheService 索引栏目缓存服务接口
     * @return {@link IIndicesAdminService}对象
     */
    public static IIndicesAdminService createIndicesAdminService(OpenSearchVo openSearchVo,
            IIndicesMappingCacheService indicesMappingCacheService) {
        if (openSearchVo == null) {
            throw new RuntimeException(
                    "OpenSearchFactory createIndicesAdminService failure , OpenSearchVo must is not null!");
        }
        logger.debug("OpenSearchFactory createIndicesAdminService");

        // An unknown type string already fails inside valueOf, before the null check below.
        SearchProviderType provider = SearchProviderType.valueOf(openSearchVo.getType().toUpperCase());
        AbstractIndicesAdminService indicesAdminService = null;
        if (null == provider)
            throw new IllegalArgumentException("未指定搜索客户端类型");

        switch (provider) {
        case ES:
            indicesAdminService = initializeService(AbstractIndicesAdminService.class,
                    "com.brasanor.huieryun.opensearch.provider.es5.ElasticSearchIndicesAdminService");
            break;
        case ES6:
            indicesAdminService = initializeService(AbstractIndicesAdminService.class,
                    "com.brasanor.huieryun.opensearch.provider.es6.RestIndicesAdminService");
            break;
        case ES6_5:
            indicesAdminService = initializeService(AbstractIndicesAdminService.class,
                    "com.brasanor.huieryun.opensearch.provider.es65.RestIndicesAdminService");
            break;
        case ES6_8:
            indicesAdminService = initializeService(AbstractIndicesAdminService.class,
                    "com.brasanor.huieryun.opensearch.provider.es68.RestIndicesAdminService");
            break;
        case ES7_1:
            indicesAdminService = initializeService(AbstractIndicesAdminService.class,
                    "com.brasanor.huieryun.opensearch.provider.es71.RestIndicesAdminService");
            break;
        case ES7_4:
            indicesAdminService = initializeService(AbstractIndicesAdminService.class,
                    "com.brasanor.huieryun.opensearch.provider.es74.RestIndicesAdminService");
            break;
        default:
            break;
        }

        if (null == indicesAdminService)
            throw new IllegalArgumentException("找不到指定搜索客户端类型的实现类");

        // Same order as createOpenSearch: init first, then the cache service is attached.
        indicesAdminService.init(openSearchVo);
        indicesAdminService.setIndicesMappingCacheService(indicesMappingCacheService);
        return indicesAdminService;
    }

    /**
     * The clazz argument only fixes the return type T; it is overwritten by the class loaded by
     * name. The cast is unchecked, so a loaded class that is not a T fails with ClassCastException
     * at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    private static <T> T initializeService(Class<T> clazz, String className) {
        try {
            // The true flag runs the class's static initializers during loading. This factory's
            // class loader is used, and the class needs an accessible no-argument constructor for
            // newInstance.
            clazz = (Class<T>) Class.forName(className, true, OpenSearchFactory.class.getClassLoader());
            return clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // The failure and its cause go to the log; the exception thrown to the caller carries
            // only the class name in its message.
            logger.error("{}类未找到！", className, e);
            throw new RuntimeException(className + "类未找到！");
        }
    }
}
