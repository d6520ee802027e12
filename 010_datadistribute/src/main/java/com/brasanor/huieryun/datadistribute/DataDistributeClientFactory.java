/*
 * Resolves a DataDistributeClient from the Spring ApplicationContext by mapping a provider enum
 * value to a bean name. The no-arg constructor reads the provider from configuration through
 * DataDistributeProviderEnum, and the other constructor takes it as an argument. Either way, the
 * provider is fixed for the factory's life. getClient() uses that stored provider, while
 * getClient(provider) uses its argument. Both read the @Autowired applicationContext field, which
 * Spring fills only when the factory itself is a Spring-managed bean.
 */
package com.brasanor.huieryun.datadistribute;

import com.brasanor.huieryun.datadistribute.constant.DataDistributeProviderEnum;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * 返回对应的数据订阅客户端工具类
 * 
 */

public final class DataDistributeClientFactory {

	// 这里使用的spring注入
	@Autowired
	private ApplicationContext applicationContext;

	private static final String CANAL_CLIENT_BEAN_NAME = "canalDataDistributeClient";
	private static final String DTS_CLIENT_BEAN_NAME = "dtsDataDistributeClient";
	private static final String DRS_CLIENT_BEAN_NAME = "drsDataDistributeClient";
	private static final String LOGSHIPPER_CLIENT_BEAN_NAME = "logShipperDataDistributeClient";
	private static final String DTS_KAFKA_CLIENT_BEAN_NAME = "dtsKafkaDataDistributeClient";
	/**
	 * Set once in a constructor; a null here makes the no-arg getClient() throw before any bean
	 * lookup.
	 */
	private final DataDistributeProviderEnum clientProvider;

	/**
	 * 从配置中获取数据分发客户端类型
	 */
	public DataDistributeClientFactory() {
		this.clientProvider = DataDistributeProviderEnum
				.getDataDistributeProvider();
	}
	
	/**
	 * 使用指定的数据分发客户端类型
	 * 
	 * @param clientProvider
	 */
	public DataDistributeClientFactory(DataDistributeProviderEnum clientProvider) {
		this.clientProvider = clientProvider;
	}

	/**
	 * Bean name for each provider, filled by an instance initializer that runs before either
	 * constructor body.
	 */
	private Map<DataDistributeProviderEnum, String> clientConfigToSpringName = new HashMap<DataDistributeProviderEnum, String>() {
		{
			put(DataDistributeProviderEnum.CANAL, CANAL_CLIENT_BEAN_NAME);
			put(DataDistributeProviderEnum.DTS, DTS_CLIENT_BEAN_NAME);
            put(DataDistributeProviderEnum.DRS, DRS_CLIENT_BEAN_NAME);
            put(DataDistributeProviderEnum.LOGSHIPPER, LOGSHIPPER_CLIENT_BEAN_NAME);
			put(DataDistributeProviderEnum.DTS_KAFKA, DTS_KAFKA_CLIENT_BEAN_NAME);
		}
	};

	/**
	 * 获取的client版本由配置指定。
	 */
	public DataDistributeClient getClient() {
		if (clientProvider == null) {
			throw new IllegalArgumentException("数据分发订阅客户端配置错误！");
		}
		// A non-null provider with no entry in the map falls back to the canal bean instead of
		// failing.
		String clientBeanName = getOrDefault(clientConfigToSpringName, clientProvider, CANAL_CLIENT_BEAN_NAME);
		DataDistributeClient client = (DataDistributeClient)applicationContext.getBean(clientBeanName);
		return client;
	}
	
	public DataDistributeClient getClient(DataDistributeProviderEnum
			clientProviderName) {
		// Unlike getClient(), no fallback name is applied here, so the bean looked up depends only
		// on the map entry for the argument.
		String clientBeanName = getOrDefault(clientConfigToSpringName, clientProviderName, null);
		DataDistributeClient client = (DataDistributeClient)applicationContext.getBean(clientBeanName);
		return client;
	}
	
	
    /**
     * Checks containsKey first, so a key that is present but mapped to null returns null, not the
     * default.
     */
    private static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }
}
