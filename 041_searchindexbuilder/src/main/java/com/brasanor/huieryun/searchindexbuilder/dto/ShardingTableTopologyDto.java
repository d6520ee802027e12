/*
 * Serializable value holder; Lombok's @Data generates getters, setters, equals, hashCode and
 * toString for both fields.
 */
package com.brasanor.huieryun.searchindexbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * DRDS 分库分表的物理表分布(show topology 的一行)：分库节点名与物理表名
 */
@Data
public class ShardingTableTopologyDto implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 分库节点名(GROUP_NAME) */
	private String nodeName;

	/** 物理表名(TABLE_NAME) */
	private String tableName;
}
