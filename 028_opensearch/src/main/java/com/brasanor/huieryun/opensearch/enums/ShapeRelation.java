package com.brasanor.huieryun.opensearch.enums;

/**
 * Constants only, with no fields or logic attached.
 */
public enum ShapeRelation {
	/** 交叉 */
	INTERSECTS,
	/** 分离 */
	DISJOINT,
	/** 在..里头 */
	WITHIN,
	/** 包含 */
	CONTAINS
}
