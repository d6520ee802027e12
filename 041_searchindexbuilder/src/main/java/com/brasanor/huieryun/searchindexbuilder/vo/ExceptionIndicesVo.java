/*
 * Lombok data holder for one alias and type name, listing the keys and documents of the two kinds
 * of mismatch; equals and hashCode ignore BaseVo's fields.
 */
package com.brasanor.huieryun.searchindexbuilder.vo;

import com.brasanor.vo.BaseVo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 异常索引修复结果：表中已删除却仍在索引中的(已从索引删除)，及表中有而索引中缺少的
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ExceptionIndicesVo extends BaseVo {
	private static final long serialVersionUID = 1L;

	private String aliasesName;

	private String typeName;

	private List<String> deletedKeys;

	private List<String> missedKeys;

	private List<Object> deletedDocs;

	private List<Object> missedDocs;
}
