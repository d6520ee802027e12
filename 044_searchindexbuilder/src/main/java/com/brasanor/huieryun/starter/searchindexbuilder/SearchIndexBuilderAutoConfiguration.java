/*
 * Registers the search-index builder's beans once the three OpenSearch service beans exist,
 * ordered after OpenSearch auto-configuration. The Redis template and lock, index manager service,
 * change-event processor and controller are gated by ItemIndexCondition. The MQ client, its
 * factory and the startup runner exist only when huieryun.searchindexbuilder.synchro.mode is mq.
 * The index manager and change-event processor share one sorted array of TableToIndexMappingDto
 * beans, gathered lazily from the context. Every bean method backs off when the application
 * already defines a bean of its return type.
 */
package com.brasanor.huieryun.starter.searchindexbuilder;

import com.brasanor.cube.starter.cache.CubeCacheProperties;
import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.opensearch.api.BuilderCustomizer;
import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;
import com.brasanor.huieryun.opensearch.api.IOpenSearchService;
import com.brasanor.huieryun.opensearch.api.ISearchIndexService;
import com.brasanor.huieryun.opensearch.autoconfigure.OpenSearchAutoConfiguration;
import com.brasanor.huieryun.searchindexbuilder.api.IDataCollectClient;
import com.brasanor.huieryun.searchindexbuilder.api.IIndicesManagerService;
import com.brasanor.huieryun.searchindexbuilder.config.ItemIndexCondition;
import com.brasanor.huieryun.searchindexbuilder.controller.IndicesManagerController;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;
import com.brasanor.huieryun.searchindexbuilder.impl.AbstractDbChangeEventMessageProcessor;
import com.brasanor.huieryun.searchindexbuilder.impl.BooleanRedisTemplate;
import com.brasanor.huieryun.searchindexbuilder.impl.DataCollectClientFactory;
import com.brasanor.huieryun.searchindexbuilder.impl.DataCollectMessageProcessorImpl;
import com.brasanor.huieryun.searchindexbuilder.impl.IndicesManagerServiceImpl;
import com.brasanor.huieryun.searchindexbuilder.impl.MqDataCollectClient;
import com.brasanor.huieryun.searchindexbuilder.impl.RedisLockClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * searchindexbuilder进程注入
 * 
 *
 */
@ConditionalOnClass({ IndicesManagerServiceImpl.class, DataCollectClientStarter.class,
		AbstractDbChangeEventMessageProcessor.class, LettuceConnectionFactory.class })
@ConditionalOnBean({ IOpenSearchService.class, ISearchIndexService.class, IIndicesAdminService.class })
@AutoConfigureAfter(OpenSearchAutoConfiguration.class)
@EnableConfigurationProperties({ OpenSearchRegistryProperties.class })
public class SearchIndexBuilderAutoConfiguration implements InitializingBean {

	private static final Logger logger = LoggerFactory.getLogger(SearchIndexBuilderAutoConfiguration.class);

	private final OpenSearchRegistryProperties openSearchVo;
	private final CubeCacheProperties cacheRegistryVo;
	private final ApplicationContext context;

	// When the key is absent the field is empty, and indicesPrefix then falls back to the
	// OpenSearch prefix.
	@Value("${huieryun.searchindexbuilder.indexname.prefix:}")
	private String indexPrefixproperties;

	// Filled on the first getMappings call and reused afterwards.
	private TableToIndexMappingDto[] mappings;

	public SearchIndexBuilderAutoConfiguration(OpenSearchRegistryProperties openSearchVo,
			ObjectProvider<List<BuilderCustomizer>> builderCustomizerProviders,
			CubeCacheProperties cacheRegistryVo,
			ApplicationContext context) {
		// getIfAvailable yields null when no customizer list can be resolved. isEmpty covers both
		// null and an empty list, so customizers already bound on the properties are replaced only
		// when at least one BuilderCustomizer bean exists.
		List<BuilderCustomizer> builderCustomizers = builderCustomizerProviders.getIfAvailable();
		if (!CollectionUtils.isEmpty(builderCustomizers)) {
			openSearchVo.setCustomizers(builderCustomizers);
		}
		this.openSearchVo = openSearchVo;
		this.cacheRegistryVo = cacheRegistryVo;
		this.context = context;
	}

	// The bean type is plain String, so any other String bean already in the context makes this
	// method back off.
	@Bean
	@ConditionalOnMissingBean
	public String indicesPrefix() {
		// Example: with the property set to shop_ the bean is shop_; unset or empty, the bean is
		// whatever openSearchVo.getIndexPrefix returns.
		if (StringUtils.isEmpty(indexPrefixproperties)) {
			return openSearchVo.getIndexPrefix();
		}
		return indexPrefixproperties;
	}

	@Bean
	@Conditional(ItemIndexCondition.class)
	@ConditionalOnMissingBean
	public BooleanRedisTemplate booleanRedisTemplate(
			RedisConnectionFactory connectionFactory) {
		BooleanRedisTemplate redisTemplate = new BooleanRedisTemplate(connectionFactory);
		return redisTemplate;
	}

	@Bean
	@Conditional(ItemIndexCondition.class)
	@ConditionalOnMissingBean
	public RedisLockClient redisLockClient(
			@Qualifier("booleanRedisTemplate") BooleanRedisTemplate booleanRedisTemplate) {
		return new RedisLockClient(booleanRedisTemplate);
	}

	@Bean
	@ConditionalOnMissingBean
	public IMessageProcessor<DataDistributeEvent> dataCollectMessageProcessor() {
		// The raw IMessageProcessor cast makes the implementation fit the declared generic return
		// type; its type argument is not checked here.
		return (IMessageProcessor) new DataCollectMessageProcessorImpl();
	}

	// Builds the array once, so indicesManagerService and dbChangeEventMessageProcessor receive
	// the same instance. With no mapping beans the result is an empty array, not null.
	private TableToIndexMappingDto[] getMappings() {
		if (this.mappings == null) {
			Map<String, TableToIndexMappingDto> mappingsMap = context.getBeansOfType(TableToIndexMappingDto.class);
			// The array is sized exactly to the bean count, so toArray fills and returns this same
			// array.
			this.mappings = new TableToIndexMappingDto[mappingsMap.size()];
			List<TableToIndexMappingDto> list = new ArrayList<>(mappingsMap.values());
			// Sorts by the DTO's natural ordering, which makes the order independent of bean
			// registration order; Collections.sort requires the DTO to be Comparable.
			Collections.sort(list);
			this.mappings = list.toArray(this.mappings);
		}
		return this.mappings;
	}

	@Bean
	@Conditional(ItemIndexCondition.class)
	@ConditionalOnMissingBean
	public IIndicesManagerService indicesManagerService() {
		return new IndicesManagerServiceImpl(this.getMappings());
	}

	@Bean
	@Conditional(ItemIndexCondition.class)
	@ConditionalOnMissingBean
	public AbstractDbChangeEventMessageProcessor dbChangeEventMessageProcessor() {
		// The empty braces define an anonymous subclass with no overrides, so the instance is of
		// that subclass rather than the declared class itself.
		return new AbstractDbChangeEventMessageProcessor(context, this.getMappings()) {
		};
	}

	// Any value other than mq, or no value, leaves out this client as well as the factory and
	// starter below.
	@Bean
	@ConditionalOnProperty(name = "huieryun.searchindexbuilder.synchro.mode", havingValue = "mq")
	@ConditionalOnMissingBean
	public IDataCollectClient mqDataCollectClient() {
		return new MqDataCollectClient();
	}

	@Bean
	@ConditionalOnProperty(name = "huieryun.searchindexbuilder.synchro.mode", havingValue = "mq")
	@ConditionalOnMissingBean
	public DataCollectClientFactory dataCollectClientFactory() {
		return new DataCollectClientFactory();
	}

	// The starter autowires the factory, and both carry the same property condition.
	@Bean
	@ConditionalOnProperty(name = "huieryun.searchindexbuilder.synchro.mode", havingValue = "mq")
	@ConditionalOnMissingBean
	public DataCollectClientStarter dataCollectClientStarter() {
		return new DataCollectClientStarter();
	}

	@Bean
	@Conditional(ItemIndexCondition.class)
	@ConditionalOnMissingBean
	public IndicesManagerController indicesManagerController() {
		return new IndicesManagerController();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (null == openSearchVo) {
			logger.error("openSearchVo 尚未配置");
		}
		if (null == cacheRegistryVo) {
			logger.error("cacheRegistryVo 尚未配置");
		}
		if (null != openSearchVo && null != cacheRegistryVo) {
			logger.info("SearchIndexBuilderAutoConfiguration 已装载");
		}
	}
}
