/*
 * Exercises the auto-configured ONS message service against a local name server. Each test makes
 * its own topic named after the run, subscribes through the shared consumer or a raw ONS consumer,
 * and collects arrivals in blocking queues. The collector appends the tenant attachment it sees:
 * "@7" shows the ServiceContext travelled with the message, and "@null" that none was set. Tests
 * cover tag filtering in cluster mode, broadcast to two consumers of one group, multi-tag
 * subscriptions, delayed delivery, and the errors from a refused group name and a missing topic.
 */
package com.brasanor.huieryun.mq.provider.aliyun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.exception.ONSClientException;
import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 经自动装配的阿里云MQ（ONS）消息服务：ons-client以nameServer方式连本机的RocketMQ（127.0.0.1:9876）；
 * 定时投递由.ci/services给broker装的替身（stubs/）完成
 */
class AliyunMqTest {

    /**
     * Run-specific prefix so topics and groups do not clash with earlier runs; GROUP is also the
     * configured consumer id.
     */
    static final String RUN = "ons_" + System.currentTimeMillis();
    static final String GROUP = "GID_" + RUN;
    /**
     * Attachment key the collector reads on the consuming side.
     */
    static final String TENANT = "yes.req.tenantId";

    static ConfigurableApplicationContext context;
    static IProducer producer;
    static IConsumer consumer;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
    }

    @BeforeAll
    static void startContext() {
        // passSvcContext is enabled here, and the cluster test expects the sender's tenant
        // attachment on the consuming side.
        context = new SpringApplicationBuilder(Config.class).web(WebApplicationType.NONE).properties(
                "huieryun.messageregistryvo.type=aliyun",
                "huieryun.messageregistryvo.tunnel=single",
                "huieryun.messageregistryvo.addressesString=127.0.0.1:9876",
                "huieryun.messageregistryvo.username=test-access-key",
                "huieryun.messageregistryvo.password=test-secret-key",
                "huieryun.messageregistryvo.consumerId=" + GROUP,
                "huieryun.messageregistryvo.topicName=" + RUN,
                "huieryun.messageregistryvo.passSvcContext=true").run();
        producer = context.getBean(IProducer.class);
        // One consumer shared by all tests; each subscription passes its own group, tags or mode.
        consumer = context.getBean(IMQService.class).createConsumer();
    }

    @AfterAll
    static void close() {
        if (context != null) {
            context.close();
        }
    }

    /** 先发一条别的tag的消息，broker自动建好topic，订阅时就能拿到路由 */
    static String newTopic(String name) {
        // The first send uses the init tag, which no test subscribes to, so it never reaches a
        // collector.
        String topic = RUN + "_" + name;
        producer.sendMessage(topic, "init", "init");
        return topic;
    }

    static IMessageProcessor<Object> collector(BlockingQueue<Object> received) {
        return message -> {
            // Example: a body "first" sent while tenant 7 is set becomes "first@7"; with no tenant
            // set, string concatenation gives the suffix "@null".
            received.add(message + "@" + ServiceContext.getContext().getAttachment(TENANT));
            return MessageResponse.SUCCESS;
        };
    }

    @Test
    void clusterConsumerGetsTheMessagesOfItsTagWithTheServiceContext() throws Exception {
        String topic = newTopic("cluster");
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // A group of its own, subscribed to the paid tag only.
        consumer.subscribe(topic, GROUP + "_cluster", "paid", collector(received));

        // Set only around the sends and removed in finally, so later tests on this thread send
        // without a tenant.
        ServiceContext.getContext().setAttachment(TENANT, "7");
        try {
            assertNotNull(producer.sendMessage(topic, "paid", "first").getMessageId());
            CompletableFuture<String> sent = new CompletableFuture<>();
            producer.sendAsyncMessage(topic, "paid", "second", 0L, new SendCallback() {
                @Override
                public void onSuccess(String messageId) {
                    sent.complete(messageId);
                }

                @Override
                public void onException(Exception e, String messageId) {
                    sent.completeExceptionally(e);
                }
            });
            assertNotNull(sent.get(10, TimeUnit.SECONDS));
            // A different tag: it must not arrive, which the empty poll at the end checks.
            producer.sendMessage(topic, "other", "not mine");
        } finally {
            ServiceContext.getContext().remove(TENANT);
        }

        // The order of the sync and async messages is not fixed, so both are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("first@7", "second@7")),
                new HashSet<>(Arrays.asList(received.poll(15, TimeUnit.SECONDS), received.poll(10, TimeUnit.SECONDS))));
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void broadcastReachesBothConsumersOfTheGroup() throws Exception {
        String topic = newTopic("broadcast");
        BlockingQueue<Object> first = new LinkedBlockingQueue<>();
        BlockingQueue<Object> second = new LinkedBlockingQueue<>();
        // This consumer broadcasts under the configured GROUP, which the raw consumer below also
        // uses.
        consumer.subscribeBroadcastMessage(topic, "news", collector(first));
        // 同一个GROUP_ID的另一个广播消费者（另一个进程里的那种）
        Properties properties = new Properties();
        properties.setProperty("AccessKey", "test-access-key");
        properties.setProperty("SecretKey", "test-secret-key");
        properties.setProperty("NAMESRV_ADDR", "127.0.0.1:9876");
        properties.setProperty("GROUP_ID", GROUP);
        properties.setProperty("MessageModel", "BROADCASTING");
        // A distinct instance name keeps the second consumer apart from the service's own in this
        // same process.
        properties.setProperty("InstanceName", "second");
        Consumer other = ONSFactory.createConsumer(properties);
        other.subscribe(topic, "news", (message, ctx) -> {
            second.add(message.getMsgID());
            return Action.CommitMessage;
        });
        other.start();
        try {
            // 广播消费者从最新位置开始：发到两边都收到为止；之后发到各队列的消息两边都收全（集群消费时各得一部分队列）
            long deadline = System.currentTimeMillis() + 20000;
            // Probes go out every 300 ms until both queues hold one, for at most 20 seconds.
            while (first.isEmpty() || second.isEmpty()) {
                assertTrue(System.currentTimeMillis() < deadline, "broadcast did not reach both consumers");
                producer.sendBroadcastMessage(topic, "news", "probe", 0L);
                Thread.sleep(300);
            }
            // Lets late probes arrive before both queues are cleared.
            Thread.sleep(300);
            first.clear();
            second.clear();
            Set<Object> sent = new HashSet<>();
            // Eight messages spread over the topic's queues; when broadcasting, each consumer must
            // get all eight, not a share.
            for (int i = 0; i < 8; i++) {
                producer.sendBroadcastMessage(topic, "news", "B-" + i, 0L);
                sent.add("B-" + i + "@null");
            }
            assertEquals(sent, take(first, 8));
            // The raw consumer stores message ids rather than bodies, so only the count is
            // compared for it.
            assertEquals(8, take(second, 8).size());
        } finally {
            other.shutdown();
        }
    }

    /** 订阅多个tag：每个tag的消息都交给处理者，别的tag不收；集群和广播各用自己的GROUP_ID */
    @Test
    void aSubscriptionToSeveralTagsGetsTheMessagesOfEach() throws Exception {
        // Subscriptions without an explicit group appear to use this bean's consumer id, so it is
        // changed each round and restored in finally.
        MessageRegistryVo settings = context.getBean(MessageRegistryVo.class);
        try {
            // One round in cluster mode and one in broadcast mode, each with a new topic and
            // group.
            for (boolean broadcast : new boolean[]{false, true}) {
                String topic = newTopic("tags_" + broadcast);
                settings.setConsumerId(GROUP + "_tags_" + broadcast);
                BlockingQueue<Object> received = new LinkedBlockingQueue<>();
                String[] tags = {"red", "blue"};
                if (broadcast) {
                    consumer.subscribeBroadcastMessage(topic, tags, collector(received));
                } else {
                    consumer.subscribe(topic, tags, collector(received));
                }
                long deadline = System.currentTimeMillis() + 20000;
                // Sends red probes until one arrives, for up to 20 seconds, since the subscription
                // may not be live right after subscribing.
                while (received.poll(300, TimeUnit.MILLISECONDS) == null) {
                    assertTrue(System.currentTimeMillis() < deadline, "no red message reached the subscriber");
                    producer.sendMessage(topic, "red", "probe");
                }
                Thread.sleep(300);
                received.clear();
                // green is not subscribed, so only R and B may arrive.
                producer.sendMessage(topic, "green", "G");
                producer.sendMessage(topic, "red", "R");
                producer.sendMessage(topic, "blue", "B");
                assertEquals(new HashSet<>(Arrays.asList("R@null", "B@null")), take(received, 2));
                assertNull(received.poll(500, TimeUnit.MILLISECONDS));
            }
        } finally {
            settings.setConsumerId(GROUP);
        }
    }

    /**
     * Polls count times, 10 seconds each. A timeout adds null and duplicates collapse, so the set
     * can come out smaller than count and fail the comparison.
     */
    static Set<Object> take(BlockingQueue<Object> received, int count) throws InterruptedException {
        Set<Object> taken = new HashSet<>();
        for (int i = 0; i < count; i++) {
            taken.add(received.poll(10, TimeUnit.SECONDS));
        }
        return taken;
    }

    @Test
    void delayedMessageArrivesAfterItsDelay() throws Exception {
        String topic = newTopic("delay");
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        consumer.subscribe(topic, GROUP + "_delay", "later", collector(received));
        // A first undelayed message shows the subscription works before the delayed one is timed.
        producer.sendMessage(topic, "later", "now");
        assertEquals("now@null", received.poll(15, TimeUnit.SECONDS));

        long start = System.currentTimeMillis();
        // A delay of 1L, which the check below expects to hold the message back at least 950 ms, a
        // little under one second.
        producer.sendMessage(topic, "later", "late", 1L);
        assertEquals("late@null", received.poll(10, TimeUnit.SECONDS));
        long elapsed = System.currentTimeMillis() - start;
        assertTrue(elapsed >= 950, "arrived after " + elapsed + " ms");
    }

    /**
     * subscribe surfaces the client's refusal as a BusinessRuntimeException.
     */
    @Test
    void subscribingWithAGroupTheClientRefusesFails() {
        // 消费者组名只能由字母、数字和._-%组成，带空格的组消费者启动不了
        assertThrows(BusinessRuntimeException.class,
                () -> consumer.subscribe(RUN + "_refused", GROUP + " refused", "paid", collector(new LinkedBlockingQueue<>())));
    }

    @Test
    void sendWithoutTopicFails() {
        // A null topic fails with a BusinessRuntimeException whose message is the code "10001" and
        // whose cause is the ONS client's exception.
        BusinessRuntimeException e = assertThrows(BusinessRuntimeException.class,
                () -> producer.sendMessage(null, "tag", "body"));
        assertEquals("10001", e.getMessage());
        assertTrue(e.getCause() instanceof ONSClientException);
    }
}
