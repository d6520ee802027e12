/*
 * Extends the shared message settings with RocketMQ client tuning; the inherited fields take part
 * in the generated equals, hashCode and toString.
 */
package com.brasanor.huieryun.mq.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * RocketMQ的客户端配置；int型的参数小于0（或为0）时不设置，用客户端的默认值
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class RocketMessageRegistryVo extends MessageRegistryVo {

	private static final long serialVersionUID = 1L;

	private String instanceName;

	private String clientIP;

	private Integer pollNameServerInterval;

	private Integer heartbeatBrokerInterval;

	private Integer persistConsumerOffsetInterval;

	private boolean vipChannelEnabled;

	/**
	 * Defaults to 0, which leaves the client's own queue count in place.
	 */
	private int topicQueueNums;

	/**
	 * A default of -1 means not configured, so the client keeps its own timeout.
	 */
	private int sendMsgTimeout = -1;

	private int compressMsgBodyOverHowmuch;

	private int retryTimesWhenSendAsyncFailed = -1;

	private int retryTimesWhenSendFailed = -1;

	private boolean retryAnotherBrokerWhenNotStoreOK;
}
