package com.brasanor.huieryun.mq.provider.rabbit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 经自动装配的RabbitMQ消息服务（本机127.0.0.1:5672）：topic、direct、fanout、延迟消息，订阅与取消订阅
 */
class RabbitMqTest {

    /**
     * Every exchange and queue name below starts with this stamp, so cleanUp can name exactly what
     * this run made.
     */
    static final String RUN = "rabbit." + System.currentTimeMillis();
    static final String TOPIC = RUN + ".topic";
    static final String DIRECT = RUN + ".direct";
    static final String QUEUE = RUN + ".queue";
    static final String FANOUT = RUN + ".fanout";

    static ConfigurableApplicationContext context;
    static IProducer producer;
    static IConsumer consumer;

    /**
     * Empty configuration; the beans come from auto-configuration driven by the
     * huieryun.messageregistryvo properties given in start.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OrderEvent implements Serializable {
        private String orderNo;
        private int amount;
    }

    /**
     * The fixed connection settings come first and the caller's properties are added after them.
     * RabbitJsonMessageTest uses this to switch on JSON and context passing.
     */
    static ConfigurableApplicationContext start(String... properties) {
        return new SpringApplicationBuilder(Config.class).web(WebApplicationType.NONE).properties(
                "huieryun.messageregistryvo.type=rabbit",
                "huieryun.messageregistryvo.addressesString=127.0.0.1:5672",
                "huieryun.messageregistryvo.username=guest",
                "huieryun.messageregistryvo.password=guest",
                "huieryun.messageregistryvo.topicName=" + TOPIC).properties(properties).run();
    }

    @BeforeAll
    static void startContext() {
        context = start();
        producer = context.getBean(IProducer.class);
        consumer = context.getBean(IMQService.class).createConsumer();
    }

    /**
     * The context is closed first so its consumers stop before their queues and exchanges are
     * deleted through a separate plain connection to the local broker.
     */
    @AfterAll
    static void cleanUp() throws Exception {
        if (context != null) {
            context.close();
        }
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDelete(QUEUE);
            // This queue name combines the topic, the routing key order.delayed and the delay of 2
            // used in the delayed-message test.
            channel.queueDelete("delay." + TOPIC + ".order.delayed.2");
            channel.exchangeDelete(TOPIC);
            channel.exchangeDelete(DIRECT);
            channel.exchangeDelete(FANOUT);
        }
    }

    /**
     * Every delivered body goes into the given queue unchanged and is acknowledged with SUCCESS,
     * so a test can poll the queue for what arrived.
     */
    static IMessageProcessor<Object> collector(BlockingQueue<Object> received) {
        return message -> {
            received.add(message);
            return MessageResponse.SUCCESS;
        };
    }

    /**
     * The returned callback completes the future with the message id on success, or completes it
     * exceptionally on failure. The later get then either returns the id or throws.
     */
    static SendCallback callback(CompletableFuture<String> sent) {
        return new SendCallback() {
            @Override
            public void onSuccess(String messageId) {
                sent.complete(messageId);
            }

            @Override
            public void onException(Exception e, String messageId) {
                sent.completeExceptionally(e);
            }
        };
    }

    @Test
    void serviceComesFromSettings() {
        assertTrue(context.getBean(IMQService.class) instanceof RabbitMQ);
        assertTrue(producer instanceof RabbitProducer);
    }

    @Test
    void topicMessagesOfTwoKindsReachTheSubscriberByRoutingKeyUntilUnsubscribed() throws Exception {
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        consumer.subscribe(TOPIC, "order.created", collector(received));

        // The synchronous send must return a result that carries a message id.
        assertNotNull(producer.sendMessage(TOPIC, "order.created", new OrderEvent("T-1", 1)).getMessageId());
        CompletableFuture<String> sent = new CompletableFuture<>();
        // The second message is a List body sent asynchronously with delay 0. Waiting on its
        // callback before the next send keeps the two expected deliveries in sending order.
        producer.sendAsyncMessage(TOPIC, "order.created", Arrays.asList("a", "b"), 0L, callback(sent));
        assertNotNull(sent.get(10, TimeUnit.SECONDS));
        // The routing key order.deleted does not match the subscription's order.created, so this
        // message must not reach the queue.
        producer.sendMessage(TOPIC, "order.deleted", new OrderEvent("T-other", 0));

        assertEquals(new OrderEvent("T-1", 1), received.poll(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a", "b"), received.poll(10, TimeUnit.SECONDS));
        // Half a second with nothing more in the queue shows the order.deleted message was not
        // delivered.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));

        // After unsubscribe, a new order.created message must not arrive within one second.
        consumer.unsubscribe(TOPIC, "order.created");
        producer.sendMessage(TOPIC, "order.created", new OrderEvent("T-2", 2));
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void singleMessagesReachTheQueueOnTheDirectRoute() throws Exception {
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // This message is sent before receiveMessage is called and is still the first one
        // expected. It has to wait in QUEUE until consumption starts.
        producer.sendSingleMessage(DIRECT, QUEUE, new OrderEvent("D-1", 1));
        consumer.receiveMessage(DIRECT, QUEUE, collector(received));
        CompletableFuture<String> sent = new CompletableFuture<>();
        producer.sendAsyncSingleMessage(DIRECT, QUEUE, "second", 0L, callback(sent));
        assertNotNull(sent.get(10, TimeUnit.SECONDS));

        assertEquals(new OrderEvent("D-1", 1), received.poll(10, TimeUnit.SECONDS));
        assertEquals("second", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void broadcastReachesEverySubscriber() throws Exception {
        BlockingQueue<Object> first = new LinkedBlockingQueue<>();
        BlockingQueue<Object> second = new LinkedBlockingQueue<>();
        // The fanout exchange ignores the routing key, so both a text key and a null key must
        // subscribe to every message.
        consumer.subscribeBroadcastMessage(FANOUT, "ignored", collector(first));
        // The cast to String picks the overload that takes a String key, which is needed because
        // null alone would match more than one overload.
        consumer.subscribeBroadcastMessage(FANOUT, (String) null, collector(second));

        producer.sendBroadcastMessage(FANOUT, "any", new OrderEvent("F-1", 1), 0L);
        CompletableFuture<String> sent = new CompletableFuture<>();
        producer.sendAsyncBroadcastMessage(FANOUT, "other", "to all", 0L, callback(sent));
        assertNotNull(sent.get(10, TimeUnit.SECONDS));

        // Each subscriber must get both broadcasts, the synchronous one first.
        for (BlockingQueue<Object> received : Arrays.asList(first, second)) {
            assertEquals(new OrderEvent("F-1", 1), received.poll(10, TimeUnit.SECONDS));
            assertEquals("to all", received.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void delayedMessageArrivesAfterItsDelayAndNotBefore() throws Exception {
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        consumer.subscribe(TOPIC, "order.delayed", collector(received));

        long start = System.currentTimeMillis();
        // The last argument 2 is the delay. The asserts read it as seconds: nothing may arrive
        // within 1.5 s, and the total wait must be at least 1900 ms, which leaves 100 ms slack
        // under 2 s.
        producer.sendMessage(TOPIC, "order.delayed", new OrderEvent("L-1", 1), 2L);
        assertNull(received.poll(1500, TimeUnit.MILLISECONDS));
        assertEquals(new OrderEvent("L-1", 1), received.poll(10, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 1900);
    }
}
