package com.brasanor.huieryun.searchindexbuilder.constant;

/**
 * <pre>
 * 单表/分库单表结构的索引，两种结构的索引有些差别，区别处理的标识
 * 
 * 默认是:SINGLE
 * </pre>
 * 
 *
 */
public enum IndicesStructureType {
	/**
	 * 标准单表结构
	 */
	SINGLE,
	/**
	 * 分库单表，分库不分表结构
	 */
	COMPLEX;
}
