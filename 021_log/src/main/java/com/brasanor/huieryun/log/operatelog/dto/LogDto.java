/*
 * Wraps one OperateLogDto. Lombok supplies accessors, equals and toString; there is no no-argument
 * constructor.
 */
package com.brasanor.huieryun.log.operatelog.dto;

import lombok.Data;

/**
 * 写入日志的操作日志记录
 */
@Data
public class LogDto {
	private OperateLogDto operateLog;

	public LogDto(OperateLogDto operateLog) {
		this.operateLog = operateLog;
	}
}
