/*
 * Query criteria bean for MQ log records with Lombok accessors; equals and hashCode ignore the
 * BaseDto fields.
 */
package com.brasanor.huieryun.mq.dao;

import com.brasanor.dto.BaseDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 消息日志的查询条件；beginTime、endTime格式为yyyy-MM-dd
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MqLogQueryDto extends BaseDto {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * Allows matching several records at once, alongside the single id.
	 */
	private List<Long> ids;

	private String mqTopic;

	private String mqQueue;

	private String mqRoutingKey;

	private String mqMessage;

	private Integer mqSendType;

	private Integer mqSendStatus;

	private String beginTime;

	private String endTime;
}
