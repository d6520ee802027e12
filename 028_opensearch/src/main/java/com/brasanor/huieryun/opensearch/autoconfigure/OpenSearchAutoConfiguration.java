/*
 * Registers the OpenSearch client beans when the property huieryun.opensearchvo.enable is true or
 * absent and the API and factory classes are on the classpath. The constructor merges any
 * BuilderCustomizer beans into the bound properties before any factory method reads them. A single
 * IIndicesMappingCacheService bean is shared by openSearchService and indicesAdminService, while
 * searchIndexService is built without it. Each bean backs off when the application defines its own
 * bean of that type, and the mapping warm-up runner is added only when mapping caching is switched
 * on.
 */
package com.brasanor.huieryun.opensearch.autoconfigure;

import com.brasanor.huieryun.opensearch.api.BuilderCustomizer;
import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;
import com.brasanor.huieryun.opensearch.api.IIndicesMappingCacheService;
import com.brasanor.huieryun.opensearch.api.IOpenSearchService;
import com.brasanor.huieryun.opensearch.api.ISearchIndexService;
import com.brasanor.huieryun.opensearch.api.OpenSearchFactory;
import com.brasanor.huieryun.opensearch.constant.OpenSearchConstants;
import com.brasanor.huieryun.opensearch.impl.IndicesMappingCacheService;
import com.brasanor.huieryun.opensearch.runner.PrepareGetIndicesMappingsRunner;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.CollectionUtils;

/**
 * @Description:  OpenSearch 客户端的自动化装配
 */
@Configuration
@ConditionalOnProperty(prefix = OpenSearchConstants.OPEN_SEARCH_VO, name = "enable", havingValue = "true", matchIfMissing = true)
@ConditionalOnClass(value = { IOpenSearchService.class, OpenSearchFactory.class })
@EnableConfigurationProperties(OpenSearchRegistryProperties.class)
public class OpenSearchAutoConfiguration implements InitializingBean 
{
	private static final Logger logger = LoggerFactory.getLogger(OpenSearchAutoConfiguration.class);
	
	private final OpenSearchRegistryProperties openSearchVo;
	
	public OpenSearchAutoConfiguration(final OpenSearchRegistryProperties openSearchVo , ObjectProvider<List<BuilderCustomizer>> builderCustomizerProviders)
	{
		// When no customizer beans exist this yields null; CollectionUtils.isEmpty treats null and
		// empty alike, so in both cases setCustomizers is skipped and the properties keep whatever
		// customizers they already held.
		List<BuilderCustomizer> builderCustomizers = builderCustomizerProviders.getIfAvailable();
		if (!CollectionUtils.isEmpty(builderCustomizers)){
			openSearchVo.setCustomizers(builderCustomizers);
		}
		// The same properties object, now carrying the customizers, is handed to every
		// OpenSearchFactory call below.
		this.openSearchVo = openSearchVo;
	}
	
	@Bean
	@ConditionalOnMissingBean
	public IIndicesMappingCacheService indicesMappingCacheService() {
		return new IndicesMappingCacheService();
	}
	
	// The destroyMethod makes Spring call closeSearchClient on this bean when the context shuts
	// down.
	@Bean(destroyMethod = "closeSearchClient")
	@ConditionalOnMissingBean
	public ISearchIndexService searchIndexService() 
	{
		return OpenSearchFactory.createSearchIndexService( openSearchVo );
	}
	
	// Receives the same cache bean that indicesAdminService gets, so mappings are stored in one
	// shared cache.
	@Bean(destroyMethod = "closeSearchClient")
	@ConditionalOnMissingBean
	public IOpenSearchService openSearchService(IIndicesMappingCacheService indicesMappingCacheService) 
	{
		return OpenSearchFactory.createOpenSearch( openSearchVo , indicesMappingCacheService );
	}
	
	@Bean(destroyMethod = "closeSearchClient")
	@ConditionalOnMissingBean
	public IIndicesAdminService indicesAdminService(IIndicesMappingCacheService indicesMappingCacheService) 
	{
		return OpenSearchFactory.createIndicesAdminService( openSearchVo , indicesMappingCacheService );
	}
	
	// matchIfMissing is false, so this runner exists only when
	// huieryun.opensearchvo.mapping.cache.enable is set to true.
	@Bean
	@ConditionalOnProperty(prefix = OpenSearchConstants.OPEN_SEARCH_VO + ".mapping.cache", name = "enable", havingValue = "true", matchIfMissing = false)
	@ConditionalOnMissingBean
	public PrepareGetIndicesMappingsRunner prepareGetIndicesMappingsRunner(IIndicesAdminService indicesAdminService, OpenSearchRegistryProperties openSearchVo) {
		return new PrepareGetIndicesMappingsRunner(indicesAdminService, openSearchVo.getIndexPrefix());
	}
	
	@Override
	public void afterPropertiesSet() throws Exception 
	{
		// This branch only logs an error; it does not stop startup.
		if(null == this.openSearchVo) {
			logger.error("openSearchVo 尚未配置" );
		}
		else 
		{
			logger.info("OpenSearchAutoConfiguration 已装载" );
		}
	}
	
}
