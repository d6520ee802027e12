/*
 * Converts between Aliyun ONS Message objects and MQMessageVo in both directions, carrying topic,
 * tag, body and user properties across. The body class name travels as the user property
 * "mqMessageBodyClassInfo": it is written on send unless the serializer is JDK, and on receive it
 * is pulled out of the headers into the value object. Delay is held as seconds on the value object
 * but as an absolute start-deliver time in milliseconds on the message.
 */
package com.brasanor.huieryun.mq.provider.aliyun.assembler;

import com.aliyun.openservices.ons.api.Message;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.util.IdGenrator;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class MessageAssembler {

    private MessageAssembler() {
    }

    public static MQMessageVo messageToVo(Message message, SerializeCode serializeCode) {
        MQMessageVo messageVo = new MQMessageVo(serializeCode);
        Map<String, String> headerList = new HashMap<>(message.getUserProperties().size());
        if (!message.getUserProperties().isEmpty()) {
            message.getUserProperties().forEach((key, value) -> {
                if (key.equals("mqMessageBodyClassInfo")) {
                    messageVo.setMessageBodyClass(value.toString());
                } else {
                    headerList.put(key.toString(), value.toString());
                }
            });
        }

        messageVo.setHeaderList(headerList);
        messageVo.setMessageKey(message.getKey());
        // Turns the absolute start time back into whole seconds from now, truncated by integer
        // division: a start time 10,500 ms ahead gives 10, and a start time already past gives a
        // negative value.
        messageVo.setDelayTime((message.getStartDeliverTime() - System.currentTimeMillis()) / 1000L);
        messageVo.setMessageBody(message.getBody());
        messageVo.setTag(message.getTag());
        messageVo.setTopic(message.getTopic());
        messageVo.setMessageId(message.getMsgID());
        return messageVo;
    }

    public static Message messageVoToMessage(MQMessageVo messageVo) {
        Message message = new Message(messageVo.getTopic(), messageVo.getTag(), messageVo.getMessageBody());
        // The key is always a fresh distributed id, so any messageKey set on the value object is
        // not sent.
        message.setKey(String.valueOf(IdGenrator.getDistributedId()));
        if (!CollectionUtils.isEmpty(messageVo.getHeaderList())) {
            messageVo.getHeaderList().forEach((key, value) -> message.putUserProperties(key, value));
        }
        long delayTime = messageVo.getDelayTime();
        // Only a positive delay sets a start time, e.g. 5 seconds gives now plus 5000 ms; zero or
        // negative leaves it unset.
        if (delayTime > 0) {
            message.setStartDeliverTime(System.currentTimeMillis() + (delayTime * 1000L));
        }

        if (messageVo.getSerializeCode().isJdkSerializer()) {
            return message;
        }

        // Written after the headers, so it replaces any header with the same name.
        message.putUserProperties("mqMessageBodyClassInfo", messageVo.getMessageBodyClass());
        return message;
    }

}
