package com.brasanor.huieryun.mq.provider.rocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 经自动装配的RocketMQ消息服务（本机name server 127.0.0.1:9876）：顺序、集群、广播消费，同步、异步、延迟发送，
 * 取消订阅，037的异步发送重试，服务上下文的传递
 */
class RocketMqTest {

    /**
     * This per-run stamp serves as consumer group id, default topic and prefix of every topic, so
     * runs do not share broker state.
     */
    static final String RUN = "rocket_" + System.currentTimeMillis();
    /**
     * The attachment key through which the service context carries the tenant from sender to
     * handler.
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
        context = new SpringApplicationBuilder(Config.class).web(WebApplicationType.NONE).properties(
                "huieryun.messageregistryvo.type=rocket",
                "huieryun.messageregistryvo.addressesString=127.0.0.1:9876",
                "huieryun.messageregistryvo.consumerId=" + RUN,
                "huieryun.messageregistryvo.topicName=" + RUN,
                "huieryun.messageregistryvo.passSvcContext=true",
                "huieryun.messageregistryvo.topicQueueNums=1",
                "huieryun.retry.registryvo.retryEnable=true",
                "huieryun.retry.registryvo.attemptNumber=3",
                "huieryun.retry.registryvo.initialSleepTime=100ms",
                "huieryun.retry.registryvo.incrementSleepTime=100ms").run();
        producer = context.getBean(IProducer.class);
        consumer = context.getBean(IMQService.class).createConsumer();
    }

    @AfterAll
    static void close() {
        if (context != null) {
            context.close();
        }
    }

    /** 先发一条别的tag的消息：broker按topicQueueNums自动建好一个队列的topic，订阅时就能拿到路由 */
    static String newTopic(String name) {
        // Each topic is RUN plus a name, so each test starts on a topic of its own. No test
        // subscribes to the init tag, so the init message is never among a test's deliveries.
        String topic = RUN + "_" + name;
        producer.sendMessage(topic, "init", "init");
        return topic;
    }

    static IMessageProcessor<Object> collector(BlockingQueue<Object> received) {
        return message -> {
            // The delivered body is joined with "@" and the tenant attachment. String
            // concatenation turns a missing attachment into "null".
            received.add(message + "@" + ServiceContext.getContext().getAttachment(TENANT));
            return MessageResponse.SUCCESS;
        };
    }

    /**
     * Like the RabbitMQ callback, but it also counts failures, so a test can check that a failure
     * is reported exactly once.
     */
    static SendCallback callback(CompletableFuture<String> sent, AtomicInteger failures) {
        return new SendCallback() {
            @Override
            public void onSuccess(String messageId) {
                sent.complete(messageId);
            }

            @Override
            public void onException(Exception e, String messageId) {
                failures.incrementAndGet();
                sent.completeExceptionally(e);
            }
        };
    }

    /**
     * Sets the tenant only for the given send. Removing it in finally keeps it from leaking into
     * later sends on the same thread, even if the send throws.
     */
    static void withTenant(String tenant, Runnable send) {
        ServiceContext.getContext().setAttachment(TENANT, tenant);
        try {
            send.run();
        } finally {
            ServiceContext.getContext().remove(TENANT);
        }
    }

    @Test
    void orderlyConsumerGetsTwoMessagesInTheOrderSent() throws Exception {
        String topic = newTopic("orderly");
        List<Object> received = new CopyOnWriteArrayList<>();
        // The cast picks the IMessageProcessor overload of receiveMessage for the lambda. The
        // lambda sleeps 300 ms on "first", so the later order check only passes if the second
        // message waits for the first.
        consumer.receiveMessage(topic, "step", (IMessageProcessor<Object>) message -> {
            if ("first".equals(message)) {
                // 并发消费时第二条会先处理完
                sleep(300);
            }
            received.add(message + "@" + ServiceContext.getContext().getAttachment(TENANT));
            return MessageResponse.SUCCESS;
        });

        withTenant("5", () -> {
            producer.sendMessage(topic, "step", "first");
            producer.sendMessage(topic, "step", "second");
        });

        // Polls for up to 15 s until both messages are in. CopyOnWriteArrayList is used because
        // the consumer thread adds while this thread reads the size.
        long deadline = System.currentTimeMillis() + 15000;
        while (received.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Checks both the order and that each message carried tenant 5 from the sending thread.
        assertEquals(Arrays.asList("first@5", "second@5"), received);
    }

    @Test
    void clusterConsumerGetsItsTagsWithTheServiceContextUntilUnsubscribed() throws Exception {
        String topic = newTopic("cluster");
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        consumer.subscribe(topic, "paid", collector(received));

        CompletableFuture<String> sent = new CompletableFuture<>();
        withTenant("7", () -> {
            assertNotNull(producer.sendMessage(topic, "paid", "sync").getMessageId());
            producer.sendAsyncMessage(topic, "paid", "async", 0L, callback(sent, new AtomicInteger()));
            // The tag other is not subscribed, so "not mine" must never reach the collector.
            producer.sendMessage(topic, "other", "not mine");
        });
        assertNotNull(sent.get(10, TimeUnit.SECONDS));
        // Sets are compared because the synchronous and asynchronous messages may arrive in either
        // order.
        assertEquals(new HashSet<>(Arrays.asList("sync@7", "async@7")),
                new HashSet<>(Arrays.asList(received.poll(15, TimeUnit.SECONDS), received.poll(10, TimeUnit.SECONDS))));
        // Half a second without a third entry shows the other-tag message was filtered out.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));

        consumer.unsubscribe(topic, "paid");
        // 取消前已挂在broker上的那次拉取还可能带回一条，之后不再拉取
        producer.sendMessage(topic, "paid", "maybe");
        // The one-second pause lets a fetch pending from before the unsubscribe return, and
        // possibly deliver "maybe", before "after" is sent.
        Thread.sleep(1000);
        producer.sendMessage(topic, "paid", "after");
        Thread.sleep(2000);
        // Only "after" is checked, and with a null tenant because it was sent outside withTenant.
        // The list is printed on failure.
        assertFalse(received.contains("after@null"), received.toString());
    }

    @Test
    void subscriptionToSeveralTagsGetsEachOfThem() throws Exception {
        String topic = newTopic("tags");
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // One subscription lists two tags, and each of them must be delivered.
        consumer.subscribe(topic, new String[] {"a", "b"}, collector(received));

        producer.sendMessage(topic, "a", "A");
        // Tag c is not in the list, so C must not arrive; the 500 ms empty poll below checks this.
        producer.sendMessage(topic, "c", "C");
        producer.sendMessage(topic, "b", "B");
        assertEquals(new HashSet<>(Arrays.asList("A@null", "B@null")),
                new HashSet<>(Arrays.asList(received.poll(15, TimeUnit.SECONDS), received.poll(10, TimeUnit.SECONDS))));
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void broadcastReachesBothConsumersOfTheGroup() throws Exception {
        String topic = newTopic("broadcast");
        BlockingQueue<Object> first = new LinkedBlockingQueue<>();
        BlockingQueue<Object> second = new LinkedBlockingQueue<>();
        consumer.subscribeBroadcastMessage(topic, "news", collector(first));
        // 同一消费者组的另一个广播消费者（另一个进程里的那种）；它的客户端id排在前面，
        // 若上面的是集群消费，唯一的队列就不会分给它
        DefaultMQPushConsumer other = new DefaultMQPushConsumer(RUN + "_" + topic + "_news");
        other.setNamesrvAddr("127.0.0.1:9876");
        other.setInstanceName("0");
        other.setMessageModel(MessageModel.BROADCASTING);
        other.subscribe(topic, "news");
        other.registerMessageListener((MessageListenerConcurrently) (msgs, ctx) -> {
            // The raw consumer records the tag rather than the body, so its assert below expects
            // "news".
            second.add(msgs.get(0).getTags());
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        other.start();
        try {
            // 广播消费者从最新位置开始：发到两边都收到为止，再看同一条是否两边都到
            long deadline = System.currentTimeMillis() + 20000;
            // Probes keep being sent every 300 ms until each consumer has at least one. The assert
            // fails the test after 20 s.
            while (first.isEmpty() || second.isEmpty()) {
                assertTrue(System.currentTimeMillis() < deadline, "broadcast did not reach both consumers");
                producer.sendBroadcastMessage(topic, "news", "probe", 0L);
                Thread.sleep(300);
            }
            // The extra 300 ms lets any probe still in flight arrive before both queues are
            // cleared, so the next entries can only be B-1.
            Thread.sleep(300);
            first.clear();
            second.clear();
            CompletableFuture<String> sent = new CompletableFuture<>();
            producer.sendAsyncBroadcastMessage(topic, "news", "B-1", 0L, callback(sent, new AtomicInteger()));
            assertNotNull(sent.get(10, TimeUnit.SECONDS));
            // The project consumer sees the body without a tenant, and the raw consumer sees the
            // tag of the same message.
            assertEquals("B-1@null", first.poll(10, TimeUnit.SECONDS));
            assertEquals("news", second.poll(10, TimeUnit.SECONDS));
        } finally {
            // The extra consumer is shut down in finally so it does not outlive the test, even
            // when an assert fails.
            other.shutdown();
        }
    }

    @Test
    void delayedMessageArrivesAfterItsLevelsDelay() throws Exception {
        String topic = newTopic("delay");
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        consumer.subscribe(topic, "later", collector(received));
        // A first undelayed message shows the subscription is already receiving, so the timing
        // below measures only the delay.
        producer.sendMessage(topic, "later", "now");
        assertEquals("now@null", received.poll(15, TimeUnit.SECONDS));

        // 1秒是延迟级别1
        long start = System.currentTimeMillis();
        producer.sendMessage(topic, "later", "late", 1L);
        assertEquals("late@null", received.poll(10, TimeUnit.SECONDS));
        long elapsed = System.currentTimeMillis() - start;
        // 950 ms leaves 50 ms slack under the one-second delay level.
        assertTrue(elapsed >= 950, "arrived after " + elapsed + " ms");
    }

    @Test
    void sendWithoutTopicFails() {
        // A null topic must fail synchronously with a BusinessRuntimeException whose message is
        // "10001" and whose cause is the client's MQClientException.
        BusinessRuntimeException e = assertThrows(BusinessRuntimeException.class,
                () -> producer.sendMessage(null, "tag", "body"));
        assertEquals("10001", e.getMessage());
        assertTrue(e.getCause() instanceof MQClientException);
    }

    @Test
    void failedAsyncSendIsRetriedUpToTheAttemptNumber() throws Exception {
        // 超过4M的消息体客户端不发，重发都失败后才经回调报错一次
        AtomicInteger failures = new AtomicInteger();
        // The body is one byte over 4 * 1024 * 1024, and the topic is never created beforehand.
        producer.sendAsyncMessage(RUN + "_big", "big", new byte[4 * 1024 * 1024 + 1], 0L,
                callback(new CompletableFuture<>(), failures));

        // Waits up to 5 s for the first failure, then one more second so that any extra failure
        // callbacks would also show up.
        long deadline = System.currentTimeMillis() + 5000;
        while (failures.get() < 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        // With 3 attempts configured, exactly one failure must reach the callback.
        assertEquals(1, failures.get());
    }

    @Test
    void asyncSendThatFailsAtOnceTellsTheCallbackOnce() throws Exception {
        // 空白的上下文值不能作消息属性，发送当即失败
        AtomicInteger failures = new AtomicInteger();
        CompletableFuture<String> sent = new CompletableFuture<>();
        // A single space as tenant is the blank context value that the comment above says fails
        // the send at once.
        withTenant(" ", () -> producer.sendAsyncMessage(RUN + "_blank", "blank", "body", 0L, callback(sent, failures)));

        // The future holds the failure, so get throws an ExecutionException whose cause must be an
        // IllegalArgumentException. Its text is printed if not.
        ExecutionException e = assertThrows(ExecutionException.class, () -> sent.get(5, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof IllegalArgumentException, e.getCause().toString());
        Thread.sleep(1000);
        // After one more second there must still be only one failure report for this send.
        assertEquals(1, failures.get());
    }

    /**
     * Sleeps without throwing a checked exception. On interruption it sets the thread's interrupt
     * flag again instead of dropping it.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
