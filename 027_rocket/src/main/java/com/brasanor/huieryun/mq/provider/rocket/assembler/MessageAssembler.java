/*
 * Converts between RocketMQ message types and the library-neutral MQMessageVo in both directions.
 * Inbound, messageExtToVo copies the topic, tag, keys, id and body, turns the broker's delay level
 * back into a delay, and splits the properties into a body class name and user headers. Outbound,
 * messageVoToMessage rounds a delay up to a delay level and writes the headers as user properties,
 * plus the body class name for non-JDK serializers, under the same key the inbound path reads.
 */
package com.brasanor.huieryun.mq.provider.rocket.assembler;

import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MQMessageVo;

import java.util.HashMap;
import java.util.Map;

import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageConst;
import org.apache.rocketmq.common.message.MessageExt;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class MessageAssembler {

    /**
     * Only static helpers, so no instances are made.
     */
    private MessageAssembler() {
    }

    public static MQMessageVo messageExtToVo(MessageExt messageExt, SerializeCode serializeCode) {
        MQMessageVo messageVo = new MQMessageVo(serializeCode);
        messageVo.setTopic(messageExt.getTopic());
        messageVo.setTag(messageExt.getTags());
        messageVo.setMessageBody(messageExt.getBody());
        // A message sent without delay carries level 0, which maps to 0 here; level 5 maps to 60.
        messageVo.setDelayTime(getDelayTime(messageExt.getDelayTimeLevel()));
        messageVo.setMessageKey(messageExt.getKeys());
        messageVo.setMessageId(messageExt.getMsgId());
        // Sized to the full property count, which is an upper bound because some keys are routed
        // elsewhere.
        Map<String, String> headerList = new HashMap<>(messageExt.getProperties().size());
        messageExt.getProperties().forEach((key, value) -> {
            // Keys RocketMQ reserves for its own properties are dropped because their values are
            // already set on the fields above; the return only skips this entry.
            if (MessageConst.STRING_HASH_SET.contains(key)) {
                return;
            } else if (key.equals("mqMessageBodyClassInfo")) {
                messageVo.setMessageBodyClass(value);
            } else {
                headerList.put(key, value);
            }
        });
        messageVo.setHeaderList(headerList);
        return messageVo;
    }

    public static Message messageVoToMessage(MQMessageVo messageVo) {
        Message message = new Message(messageVo.getTopic(), messageVo.getTag(), messageVo.getMessageKey(),
                messageVo.getMessageBody());
        // A zero or negative delay leaves the level unset, so the message is sent without a delay
        // level.
        if (messageVo.getDelayTime() > 0) {
            message.setDelayTimeLevel(getDelayTimeLevel(messageVo.getDelayTime()));
        }
        if (!CollectionUtils.isEmpty(messageVo.getHeaderList())) {
            messageVo.getHeaderList().forEach(message::putUserProperty);
        }
        // The body class name is written only for serializers other than the JDK one, and only
        // when it is not empty.
        if (messageVo.getSerializeCode().isJdkSerializer()) {
            // do nothing
        } else {
            if (!StringUtils.isEmpty(messageVo.getMessageBodyClass())) {
                message.putUserProperty("mqMessageBodyClassInfo", messageVo.getMessageBodyClass());
            }

        }
        return message;
    }

    /**
     * Delay per level in seconds: index 0 means no delay and indexes 1 to 18 are the broker's
     * fixed levels, so both conversions below must stay in step with this table.
     */
    private static final long[] DELAY_TIMES = {0, 1, 5, 10, 30, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 1200,
            1800, 3600, 7200
    };

    /**
     * 现在RocketMq并不支持任意时间的延时，需要设置几个固定的延时等级，从1s到2h 分别对应着等级 1 2 3 ... 18
     */
    private static long getDelayTime(int delayTimeLevel) {
        // A level past the end of the table is reported as a delay of 0.
        if (delayTimeLevel < DELAY_TIMES.length) {
            return DELAY_TIMES[delayTimeLevel];
        } else {
            return 0;
        }
    }

    /**
     * Rounds up to the smallest level whose delay is at least the request: 45 fails the 30 check
     * and passes the 60 check, giving level 5, so a 45 second request waits 60 seconds.
     */
    private static int getDelayTimeLevel(long delayTime) {
        if (delayTime <= 1) {
            return 1;
        }

        if (delayTime <= 5) {
            return 2;
        }

        if (delayTime <= 10) {
            return 3;
        }

        if (delayTime <= 30) {
            return 4;
        }

        if (delayTime <= 60) {
            return 5;
        }

        if (delayTime <= 120) {
            return 6;
        }

        if (delayTime <= 180) {
            return 7;
        }

        if (delayTime <= 240) {
            return 8;
        }

        if (delayTime <= 300) {
            return 9;
        }

        if (delayTime <= 360) {
            return 10;
        }

        if (delayTime <= 420) {
            return 11;
        }

        if (delayTime <= 480) {
            return 12;
        }

        if (delayTime <= 540) {
            return 13;
        }

        if (delayTime <= 600) {
            return 14;
        }

        if (delayTime <= 1200) {
            return 15;
        }

        if (delayTime <= 1800) {
            return 16;
        }

        if (delayTime <= 3600) {
            return 17;
        }

        if (delayTime <= 7200) {
            return 18;
        }

        // Any delay over 7200, such as 10000, is capped at level 18, the longest delay.
        return 18;
    }

}
