/*
 * Adds no fields of its own: Spring Boot binds the settings inherited from OpenSearchVo onto it,
 * and the auto-configuration enables this class and takes it through its constructor.
 */
package com.brasanor.huieryun.starter.searchindexbuilder;

import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 搜索服务配置，绑定 huieryun.opensearchvo 前缀
 */
@ConfigurationProperties(prefix = "huieryun.opensearchvo")
public class OpenSearchRegistryProperties extends OpenSearchVo {
	private static final long serialVersionUID = -646572659891358575L;
}
