/*
 * Adds a broadcast send type, value 3, to the inherited MQ constants.
 */
package com.brasanor.huieryun.mq.constant;

/**
 * 消息服务常量，另加广播的发送类型
 */
public class MQConstants extends com.brasanor.huieryun.mq.api.MQConstants {
    public static final Integer MQ_SEDN_TYPE_BROADCAST = 3;
}
