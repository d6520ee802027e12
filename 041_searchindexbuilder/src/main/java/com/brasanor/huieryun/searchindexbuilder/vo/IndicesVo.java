/*
 * Lombok data holder describing one index; equals and hashCode cover only the fields declared
 * here, not those inherited from BaseVo.
 */
package com.brasanor.huieryun.searchindexbuilder.vo;

import com.brasanor.vo.BaseVo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 索引库信息：别名、索引名、索引文档数与表记录数、状态
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class IndicesVo extends BaseVo {
	private static final long serialVersionUID = 1L;

	private String aliasesName;

	private String typeName;

	private String indicesName;

	/**
	 * Boxed and may stay null, unlike tableRowCount, which is a primitive and defaults to 0.
	 */
	private Long indicesDocCount;

	private long tableRowCount;

	/** 索引创建时间(索引名中的 yyyyMMddHHmmss) */
	private String lastUpdateTime;

	private String statusName;
}
