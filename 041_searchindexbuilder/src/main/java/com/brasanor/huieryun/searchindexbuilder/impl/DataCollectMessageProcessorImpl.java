/*
 * Receives data distribution events and routes them by type: row change events go to the
 * IDbChangeEventMessageProcessor bean and log events to the ILogEventMessageProcessor bean. Row
 * change events return MessageResponse.ERROR while the RedisLockClient reports a lock. Null
 * events, events without a type and any other type return SUCCESS. The three collaborators are
 * fetched from the ApplicationContext on first use and then kept in fields.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.searchindexbuilder.api.IDbChangeEventMessageProcessor;
import com.brasanor.huieryun.searchindexbuilder.api.ILogEventMessageProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class DataCollectMessageProcessorImpl implements IMessageProcessor<DataDistributeEvent> {
    private static final Logger logger = LoggerFactory.getLogger(DataCollectMessageProcessorImpl.class);

    @Autowired
    private ApplicationContext context;

    private RedisLockClient redisLockClient; // 首次使用时从容器获取
    private IDbChangeEventMessageProcessor dbChangeEventMessageProcessor;
    private ILogEventMessageProcessor logEventMessageProcessor;

    @Override
    public MessageResponse process(DataDistributeEvent event) {
        // The event is logged before the null check, so a null event is logged as well.
        logger.info("process data distribute event,event={}", event);
        if (event == null) {
            return MessageResponse.SUCCESS;
        }

        if (event.getEventType() == null) {
            logger.error("process data distribute event failure,event={}", event);

            return MessageResponse.SUCCESS;
        }

        switch (event.getEventType()) {
            case INSERT:
            case UPDATE:
            case DELETE:
            case DELOGIC:
                // The lock is checked before any row change handling; log events are never held
                // back by it.
                if (getRedisLockClient().isLock()) {
                    return MessageResponse.ERROR;
                }

                return getDbChangeEventMessageProcessor().processDbChangeEvent(event);
            case FRONTEND_BURYING_POINT_LOG:
            case OPERATION_LOG:
            case AUDIT_LOG: {
                return getLogEventMessageProcessor().processEvent(event);
            }
            default:
                break;
        }

        return MessageResponse.SUCCESS;
    }

    /**
     * Spring's lookup by type needs exactly one matching bean in the context, and the result is
     * kept after the first call; the other two getters work the same way.
     */
    private IDbChangeEventMessageProcessor getDbChangeEventMessageProcessor() {
        if (dbChangeEventMessageProcessor == null) {
            dbChangeEventMessageProcessor = context.getBean(IDbChangeEventMessageProcessor.class);
        }
        return dbChangeEventMessageProcessor;
    }

    private ILogEventMessageProcessor getLogEventMessageProcessor() {
        if (logEventMessageProcessor == null) {
            logEventMessageProcessor = context.getBean(ILogEventMessageProcessor.class);
        }
        return logEventMessageProcessor;
    }
    private RedisLockClient getRedisLockClient() {
        if (redisLockClient == null) {
            redisLockClient = context.getBean(RedisLockClient.class);
        }
        return redisLockClient;
    }
}
