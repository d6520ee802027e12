/*
 * Lombok generates the getters and setters for one cmpt_mq_log row: the message's topic, queue and
 * routing key, its JSON body and class name, send type and status, failure reason, send time,
 * tenant and audit fields.
 */
package com.brasanor.huieryun.mq.eo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 发送失败的消息日志，表cmpt_mq_log
 */
@Data
public class MqLogEo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String mqTopic;

	private String mqQueue;

	private String mqRoutingKey;

	/** 消息体的JSON */
	private String mqMessage;

	/** 发送类型：1单发，2发布 */
	private Integer mqSendType;

	/** 发送状态：1已发送，2未发送 */
	private Integer mqSendStatus;

	private String failReason;

	/** 消息体的类名 */
	private String className;

	private String remark;

	private Date sendTime;

	private Long tenantId;

	private String createPerson;

	private String updatePerson;

	private Date createTime;

	private Date updateTime;
}
