/*
 * Stand-in for the Aliyun MQ (ONS) service's timed delivery: ONS holds a message whose "__STARTDELIVERTIME" property
 * (set by ons-client's Message.setStartDeliverTime) lies in the future until that time; the open-source RocketMQ 4.9.7
 * broker ignores the property. .ci/services loads this class into the local broker as a message-store plug-in
 * (broker setting messageStorePlugIn); it holds such a message for the shortest of the broker's delay levels
 * (messageDelayLevel) that reaches the start time, the longest level at most.
 */
package stubs.ons;

import java.util.concurrent.CompletableFuture;

import org.apache.rocketmq.broker.plugin.AbstractPluginMessageStore;
import org.apache.rocketmq.broker.plugin.MessageStorePluginContext;
import org.apache.rocketmq.common.message.MessageExtBatch;
import org.apache.rocketmq.store.MessageExtBrokerInner;
import org.apache.rocketmq.store.MessageStore;
import org.apache.rocketmq.store.PutMessageResult;
import org.apache.rocketmq.store.config.BrokerRole;

public class StartDeliverTimeMessageStore extends AbstractPluginMessageStore {

    static final String START_DELIVER_TIME = "__STARTDELIVERTIME";

    public StartDeliverTimeMessageStore(MessageStorePluginContext context, MessageStore next) {
        super(context, next);
    }

    @Override
    public PutMessageResult putMessage(MessageExtBrokerInner msg) {
        holdUntilStartDeliverTime(msg);
        return super.putMessage(msg);
    }

    @Override
    public CompletableFuture<PutMessageResult> asyncPutMessage(MessageExtBrokerInner msg) {
        holdUntilStartDeliverTime(msg);
        return super.asyncPutMessage(msg);
    }

    /** 以下两个是AbstractPluginMessageStore没有转交给下一个store的 */
    @Override
    public PutMessageResult putMessages(MessageExtBatch messageExtBatch) {
        return next.putMessages(messageExtBatch);
    }

    @Override
    public void handleScheduleMessageService(BrokerRole brokerRole) {
        next.handleScheduleMessageService(brokerRole);
    }

    private void holdUntilStartDeliverTime(MessageExtBrokerInner msg) {
        String startDeliverTime = msg.getProperty(START_DELIVER_TIME);
        if (startDeliverTime == null || msg.getDelayTimeLevel() > 0) {
            return;
        }
        long wait = Long.parseLong(startDeliverTime) - System.currentTimeMillis();
        if (wait <= 0) {
            return;
        }
        String[] levels = context.getMessageStoreConfig().getMessageDelayLevel().trim().split("\\s+");
        int level = 1;
        while (level < levels.length && millis(levels[level - 1]) < wait) {
            level++;
        }
        msg.setDelayTimeLevel(level);
    }

    /** "500ms"、"1s"、"2m"、"1h"、"1d" */
    static long millis(String level) {
        if (level.endsWith("ms")) {
            return Long.parseLong(level.substring(0, level.length() - 2));
        }
        long value = Long.parseLong(level.substring(0, level.length() - 1));
        switch (level.charAt(level.length() - 1)) {
        case 's':
            return value * 1000L;
        case 'm':
            return value * 60000L;
        case 'h':
            return value * 3600000L;
        default:
            return value * 86400000L;
        }
    }
}
