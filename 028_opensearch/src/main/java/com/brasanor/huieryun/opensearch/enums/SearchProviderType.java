package com.brasanor.huieryun.opensearch.enums;

/**
 * @Description: 搜索服务器的类型
 */
public enum SearchProviderType {
	/** Elastic Search 服务器  */
	ES , 
	/** Elastic Search 服务器6.0版本  */
	ES6 , 
	/** Elastic Search 服务器6.5版本  */
	ES6_5 , 
	/** Elastic Search 服务器6.8版本  */
	ES6_8 , 
	/** Elastic Search 服务器7.1版本  */
	ES7_1 , 
	/** Elastic Search 服务器7.4版本  */
	ES7_4;
}
