/*
 * Binds the properties under huieryun.opensearchvo onto the fields inherited from OpenSearchVo, so
 * the auto-configuration can pass this bean straight to the factory as its settings.
 */
package com.brasanor.huieryun.opensearch.autoconfigure;

import com.brasanor.huieryun.opensearch.constant.OpenSearchConstants;
import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @Description:  OpenSearch 客户端 配置类
 */
@ConfigurationProperties(prefix = OpenSearchConstants.OPEN_SEARCH_VO)
public class OpenSearchRegistryProperties extends OpenSearchVo {
	
	private static final long serialVersionUID = -646572659891358575L;
	
}
