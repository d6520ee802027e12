package com.brasanor.huieryun.opensearch.enums;

/**
 * The sort direction given to OSSearchVo.addSort.
 */
public enum SortOrder {
	/** 升序 */
	ASC,
	/** 降序 */
	DESC
}
