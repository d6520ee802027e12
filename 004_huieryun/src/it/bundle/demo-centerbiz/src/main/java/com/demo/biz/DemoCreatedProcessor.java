/*
 * Processor for DemoCreatedEvent messages that returns MessageResponse.SUCCESS for every message
 * without reading it.
 */
package com.demo.biz;

import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.demo.event.DemoCreatedEvent;

public class DemoCreatedProcessor implements IMessageProcessor<DemoCreatedEvent> {

    @Override
    public MessageResponse process(DemoCreatedEvent message) {
        return MessageResponse.SUCCESS;
    }
}
