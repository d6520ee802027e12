/*
 * Holds search service connection settings bound from configuration; the customizers list is
 * transient, so it is lost when the object is serialized and must be supplied again.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.api.BuilderCustomizer;
import com.brasanor.vo.BaseVo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * @Description: 搜索服务连接参数（huieryun.opensearchvo）
 */
@Getter
@Setter
public class OpenSearchVo extends BaseVo {

	private static final long serialVersionUID = 1L;

	/** 搜索客户端类型，见 SearchProviderType，如 ES6_8 */
	private String type;

	/** 服务地址，如 http://127.0.0.1:9200 */
	private String[] addresses;

	/** 访问账号 */
	private String accessKey;

	/** 访问密码 */
	private String secret;

	/** 索引名前缀 */
	private String indexPrefix;

	/** 日期查询、日期聚合所用时区，如 +08:00 */
	private String timeZone;

	/** 客户端构建器定制 */
	private transient List<BuilderCustomizer> customizers;
}
