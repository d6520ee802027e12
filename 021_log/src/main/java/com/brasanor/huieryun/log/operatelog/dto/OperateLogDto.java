/*
 * Operation-log record with Lombok-generated accessors, with its times kept as strings.
 */
package com.brasanor.huieryun.log.operatelog.dto;

import lombok.Data;

/**
 * 操作日志
 */
@Data
public class OperateLogDto {
	/**
	 * A primitive, so it reads 0 when unset, unlike the nullable Long ids.
	 */
	private long id;
	private Long tenantId;
	/** 操作模块 */
	private String operateModel;
	/** 操作内容 */
	private String operateContent;
	/** 操作参数（JSON） */
	private String operateParameter;
	private Long operatorId;
	/** 操作人 */
	private String operator;
	private String url;
	private String ipAddress;
	private String operateTime;
	private String createPerson;
	private String createTime;
	private String updatePerson;
	private String updateTime;
	/** 删除标记 */
	private Integer dr;
}
