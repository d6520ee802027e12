/*
 * Runs an endless polling loop. Each pass fetches an unacknowledged batch from canal and turns its
 * row changes into events posted on a Guava EventBus to the registered listener. It then acks the
 * batch, or rolls it back and pauses when conversion or the listener fails.
 */
package com.brasanor.huieryun.datasubscribe.provider.canal;

import com.alibaba.otter.canal.client.CanalConnector;
import com.alibaba.otter.canal.protocol.Message;
import com.brasanor.huieryun.datasubscribe.provider.DataSubcribeEventListener;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class CanalDataSubscribeService implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(CanalDataSubscribeService.class);

    private static final int SLEEP_TIME = 500;

    private static final int DEFAULT_BATCHSIZE = 1024;
    // 队列最大容量
    public static final int QUEUE_MAX_SIZE = 10000;

    private CanalClient          canalClient;

    private DataSubcribeEventListener eventListener;

    private CanalEventHandler      eventHandler;

    public CanalDataSubscribeService(CanalClient canalClient, DataSubcribeEventListener eventListener) {
        logger.info("Init CanalSubscribeService. canalClient is {}.", canalClient);
        this.canalClient = canalClient;
        this.eventListener = eventListener;
        eventHandler = new CanalEventHandler();
    }

    @Override
    public void run() {
        process();
    }

    /**
     * 循环拉取canal数据并分发事件
     */
    public void process() {
        Integer batchSize = canalClient.getCanalConfig().getBatchSize();
        batchSize = batchSize == null ? DEFAULT_BATCHSIZE: batchSize;

        // These MDC entries tag every log line of this thread with the canal destination and the
        // table filter.
        MDC.put("destination", canalClient.getCanalConfig().getDestination());
        MDC.put("tableFilterRegex", canalClient.getCanalConfig().getTableFilterRegex());
        // 获取连接
        CanalConnector connector = canalClient.getConnector();

        final AtomicReference<Throwable> listenerError = new AtomicReference<Throwable>();
        // Guava's default EventBus calls subscribers on the posting thread and hands their
        // exceptions to this handler rather than the caller; compareAndSet keeps only the first
        // error of a batch.
        EventBus eventBus = new EventBus(new SubscriberExceptionHandler() {
            @Override
            public void handleException(Throwable exception, SubscriberExceptionContext context) {
                listenerError.compareAndSet(null, exception);
            }
        });
        
        //注册监听函数
        eventBus.register(eventListener);

        while (true) {
            // 初始化batchId
            long batchId = -1;

            try {

                Message message = connector.getWithoutAck(batchSize); // 获取指定数量的数据
                batchId = message.getId();
                int size = message.getEntries().size();
                // An id of -1 with no entries means nothing is pending, so the loop waits 500 ms
                // before the ack and the next poll.
                if (batchId == -1 && size == 0) {
                    Thread.sleep(SLEEP_TIME);
                } else {
                    // Cleared before dispatch so that an error left over from earlier cannot fail
                    // this batch.
                    listenerError.set(null);
                    eventHandler.onEvent(message,eventBus);
                    Throwable error = listenerError.getAndSet(null);
                    if (error != null) {
                        // Rethrowing turns a listener failure into the rollback below instead of
                        // an ack.
                        throw new Exception(error);
                    }
                }

                connector.ack(batchId);// 提交确认
            } catch (Exception e) {
                // 处理异常，回滚事务
                connector.rollback(batchId);
                logger.error("", e);
                // The pause keeps a lasting failure from spinning the loop; an interrupt is
                // swallowed, so interrupting never ends the thread.
                try { Thread.sleep(SLEEP_TIME); } catch (InterruptedException ie) { }
            }
        }
    }


}
