package com.brasanor.huieryun.starter.searchindexbuilder.app;

import com.brasanor.huieryun.searchindexbuilder.annotations.IndicesEntityMapping;
import com.brasanor.vo.BaseVo;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
@IndicesEntityMapping(name = "sibItem", tableName = "sib_item", numberOfShards = 1, numberOfReplicas = 0)
public class SibItemDto extends BaseVo {
	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private Integer qty;
}
