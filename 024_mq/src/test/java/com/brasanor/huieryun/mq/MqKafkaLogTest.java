/*
 * Runs the Kafka-backed MQ service end to end as ordered tests sharing static state. Setup picks a
 * free port but starts no broker there, so the first send fails and is written to cmpt_mq_log in a
 * MariaDB database. Test 3 starts an embedded broker on that port, subscribes a consumer that
 * pushes every message into RECEIVED, and resends logged rows by id. Test 4 inserts a failed row
 * and lets a Quartz scheduler run MqErrorMsgJob once. Tests 5 and 6 cover plain and async sends
 * and unsubscribing, relying on the broker and subscription earlier tests left.
 */
package com.brasanor.huieryun.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMqLogQueryService;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.dao.MqLogQueryDto;
import com.brasanor.huieryun.mq.das.MqLogDas;
import com.brasanor.huieryun.mq.eo.MqLogEo;
import com.brasanor.huieryun.mq.job.MqErrorMsgJob;
import com.brasanor.huieryun.mq.provider.kafka.KafkaMQ;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.rest.Page;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * 经自动装配的Kafka消息服务：发送失败记入cmpt_mq_log（此时无broker），查询后在broker起来后重发，
 * 调度运行MqErrorMsgJob重发；以及同步、异步发送到订阅者
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MqKafkaLogTest {

    /**
     * A time-based topic for each run; its kafka-log- prefix is what both cleanup statements
     * match.
     */
    private static final String TOPIC = "kafka-log-" + System.currentTimeMillis();

    /**
     * Shared by the subscriber callback and the assertions; tests clear it before waiting for what
     * they expect.
     */
    private static final BlockingQueue<Object> RECEIVED = new LinkedBlockingQueue<>();

    /**
     * Chosen free at startup and reused: the producer is pointed at it before any broker exists,
     * and the broker binds it later.
     */
    private static int port;

    private static ConfigurableApplicationContext context;

    private static EmbeddedKafkaBroker broker;

    private static IProducer producer;

    private static IMqLogQueryService queryService;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
    }

    /**
     * Message payload; the Lombok-generated equals lets tests compare the received object field by
     * field with what was sent.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OrderEvent implements Serializable {
        private String orderNo;
        private int amount;
    }

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once, and nothing
        // listens there until test 3.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The type property selects the Kafka service. The group id is the run's topic, so each
        // run starts with a fresh group, and the schema script creates cmpt_mq_log first.
        context = new SpringApplicationBuilder(Config.class).web(WebApplicationType.NONE).properties(
                "huieryun.messageregistryvo.type=kafka",
                "huieryun.messageregistryvo.bootstrapServers=127.0.0.1:" + port,
                "huieryun.messageregistryvo.consumerGroupId=" + TOPIC,
                "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/test",
                "spring.datasource.username=root",
                "spring.datasource.password=",
                "spring.sql.init.mode=always",
                "spring.sql.init.schema-locations=classpath:db/cmpt_mq_log.sql").run();
        // Removes rows left by earlier runs so the count assertions see only this run's rows.
        context.getBean(JdbcTemplate.class).update("delete from cmpt_mq_log where mq_topic like 'kafka-log-%'");
        producer = context.getBean(IProducer.class);
        // Fetched by bean name, which selects this particular IMqLogQueryService bean.
        queryService = context.getBean("mqLogQueryService", IMqLogQueryService.class);
    }

    @AfterAll
    static void stop() {
        if (context != null) {
            // Deletes this run's rows before closing, while the JdbcTemplate is still available.
            context.getBean(JdbcTemplate.class).update("delete from cmpt_mq_log where mq_topic like 'kafka-log-%'");
            context.close();
        }
        // broker is null when test 3 did not run or failed before creating it.
        if (broker != null) {
            broker.destroy();
        }
    }

    @Test
    @Order(1)
    void serviceComesFromSettings() {
        assertTrue(context.getBean(IMQService.class) instanceof KafkaMQ);
        assertNotNull(producer);
    }

    @Test
    @Order(2)
    void sendToMissingBrokerIsLoggedAndFoundByQuery() {
        // No broker is listening yet, so the send throws BusinessRuntimeException and leaves
        // exactly one unsent row.
        assertThrows(BusinessRuntimeException.class, () -> producer.sendMessage(TOPIC, new OrderEvent("A-1", 3)));

        List<MqLogEo> logs = queryByTopic();
        assertEquals(1, logs.size());
        MqLogEo log = logs.get(0);
        assertEquals(MQConstants.MQ_SEDN_STATUS_NO, log.getMqSendStatus());
        // The row keeps the payload's class name next to its JSON; the unsendable row in test 3
        // shows that a resend needs that class to exist.
        assertEquals(OrderEvent.class.getName(), log.getClassName());
        assertTrue(log.getMqMessage().contains("A-1"));

        MqLogQueryDto query = new MqLogQueryDto();
        query.setMqTopic(TOPIC);
        query.setMqSendStatus(MQConstants.MQ_SEDN_STATUS_NO);
        // Pages are 1-based: page 1 of size 10 holds the single row, so page 2 is empty while the
        // total stays 1.
        Page<MqLogEo> page = queryService.queryPageByCondition(query, 1, 10).getData();
        assertEquals(1, page.getTotal());
        assertEquals(log.getId(), page.getData().get(0).getId());
        assertEquals(0, queryService.queryPageByCondition(query, 2, 10).getData().getData().size());
    }

    @Test
    @Order(3)
    void resendByIdsOnceTheBrokerIsThereMarksOnlyWhatWentOut() throws Exception {
        // Starts one broker on the port the producer was given at startup, so that producer now
        // reaches it.
        broker = new EmbeddedKafkaBroker(1).kafkaPorts(port);
        broker.afterPropertiesSet();
        context.getBean(IMQService.class).createConsumer().subscribe(TOPIC, message -> {
            RECEIVED.add(message);
            return MessageResponse.SUCCESS;
        });
        waitUntilSubscribed();

        // 类已不存在的日志发不出去，应保持未发送
        MqLogEo unsendable = new MqLogEo();
        // A row whose class name resolves to no class on the classpath; resending must leave it
        // unsent.
        unsendable.setMqTopic(TOPIC);
        unsendable.setMqRoutingKey(TOPIC);
        unsendable.setMqMessage("{}");
        unsendable.setMqSendType(MQConstants.MQ_SEDN_TYPE_PUB);
        unsendable.setMqSendStatus(MQConstants.MQ_SEDN_STATUS_NO);
        unsendable.setClassName("com.example.Removed");
        context.getBean(MqLogDas.class).insert(unsendable);

        // 空的id列表不重发任何日志
        queryService.sendMessageByIds(new ArrayList<>());
        // Three seconds without a message, with every row still unsent, show that an empty id list
        // resends nothing.
        assertNull(RECEIVED.poll(3, TimeUnit.SECONDS));
        queryByTopic().forEach(log -> assertEquals(MQConstants.MQ_SEDN_STATUS_NO, log.getMqSendStatus(), log.getClassName()));

        List<Long> ids = new ArrayList<>();
        queryByTopic().forEach(log -> ids.add(log.getId()));
        // Two rows: the failed send from test 2 and the unsendable one just inserted.
        assertEquals(2, ids.size());
        queryService.sendMessageByIds(ids);

        // Only the OrderEvent row can be rebuilt and delivered. The loop expects it marked sent
        // with a send time, and the other row still unsent with none.
        assertEquals(new OrderEvent("A-1", 3), RECEIVED.poll(20, TimeUnit.SECONDS));
        for (MqLogEo log : queryByTopic()) {
            Integer expected = log.getId().equals(unsendable.getId()) ? MQConstants.MQ_SEDN_STATUS_NO : MQConstants.MQ_SEDN_STATUS_YES;
            assertEquals(expected, log.getMqSendStatus(), log.getClassName());
            // A send time is present exactly when the row is marked sent.
            assertEquals(expected.equals(MQConstants.MQ_SEDN_STATUS_YES), log.getSendTime() != null);
        }
    }

    @Test
    @Order(4)
    void schedulerRunsMqErrorMsgJobThatResendsFailedMessages() throws Exception {
        MqLogEo failed = new MqLogEo();
        failed.setMqTopic(TOPIC);
        failed.setMqRoutingKey(TOPIC);
        // A JSON body with OrderEvent's fields, from which the job is expected to rebuild an
        // OrderEvent via className.
        failed.setMqMessage("{\"orderNo\":\"A-2\",\"amount\":5}");
        failed.setMqSendType(MQConstants.MQ_SEDN_TYPE_PUB);
        failed.setMqSendStatus(MQConstants.MQ_SEDN_STATUS_NO);
        failed.setClassName(OrderEvent.class.getName());
        context.getBean(MqLogDas.class).insert(failed);

        // A separate Quartz scheduler with one worker thread and the in-memory RAMJobStore, so no
        // job tables are needed.
        Properties properties = new Properties();
        properties.setProperty("org.quartz.scheduler.instanceName", "mqLogScheduler");
        properties.setProperty("org.quartz.threadPool.threadCount", "1");
        properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
        try {
            // A trigger that fires once, immediately, so the job runs a single time and must
            // resend the unsent row.
            scheduler.scheduleJob(JobBuilder.newJob(MqErrorMsgJob.class).build(), TriggerBuilder.newTrigger().startNow().build());
            scheduler.start();
            // Delivery can happen before the status update, so the status is polled rather than
            // read once.
            assertEquals(new OrderEvent("A-2", 5), RECEIVED.poll(20, TimeUnit.SECONDS));
            waitFor(() -> MQConstants.MQ_SEDN_STATUS_YES.equals(queryById(failed.getId()).getMqSendStatus()));
        } finally {
            // Waits for a running job to finish before the scheduler stops.
            scheduler.shutdown(true);
        }
    }

    @Test
    @Order(5)
    void sentMessagesReachTheSubscriberAsTheirObjects() throws Exception {
        // Drops anything left by earlier tests so the next poll sees only this send.
        RECEIVED.clear();
        assertEquals(MessageResponse.SUCCESS, producer.sendMessage(TOPIC, new OrderEvent("B-1", 7)));
        assertEquals(new OrderEvent("B-1", 7), RECEIVED.poll(20, TimeUnit.SECONDS));

        CompletableFuture<String> sent = new CompletableFuture<>();
        // Async send with a null tag and no delay; the payload is a list of strings, which must
        // arrive as an equal list.
        producer.sendAsyncMessage(TOPIC, null, Arrays.asList("x", "y"), 0L, new SendCallback() {
            @Override
            public void onSuccess(String messageId) {
                sent.complete(messageId);
            }

            @Override
            public void onException(Exception e, String messageId) {
                sent.completeExceptionally(e);
            }
        });
        assertNotNull(sent.get(20, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("x", "y"), RECEIVED.poll(20, TimeUnit.SECONDS));
    }

    @Test
    @Order(6)
    void anUnsubscribedConsumerReceivesNoMore() throws Exception {
        // Unsubscribe reports SUCCESS; a later send is still accepted, but nothing reaches
        // RECEIVED within 5 seconds.
        assertEquals(MessageResponse.SUCCESS, context.getBean(IMQService.class).createConsumer().unsubscribe(TOPIC, null));
        RECEIVED.clear();
        assertEquals(MessageResponse.SUCCESS, producer.sendMessage(TOPIC, new OrderEvent("C-1", 1)));
        assertNull(RECEIVED.poll(5, TimeUnit.SECONDS));
    }

    /**
     * All rows of this run's topic, whatever their status.
     */
    private static List<MqLogEo> queryByTopic() {
        MqLogQueryDto query = new MqLogQueryDto();
        query.setMqTopic(TOPIC);
        return queryService.queryByCondition(query).getData();
    }

    /**
     * Assumes a row with this id exists; get(0) throws on an empty result.
     */
    private static MqLogEo queryById(Long id) {
        MqLogQueryDto query = new MqLogQueryDto();
        query.setId(id);
        return queryService.queryByCondition(query).getData().get(0);
    }

    /** 消费者加入组后才收得到（从最新位置消费）：发探测消息直到收到 */
    private static void waitUntilSubscribed() throws InterruptedException {
        // Up to 60 rounds, each sending a ping and polling for one second. After the first
        // arrival, the half-second sleep lets further pings land before the queue is cleared, so
        // they are not taken for test messages.
        for (int i = 0; i < 60; i++) {
            producer.sendMessage(TOPIC, "ping");
            if (RECEIVED.poll(1, TimeUnit.SECONDS) != null) {
                Thread.sleep(500);
                RECEIVED.clear();
                return;
            }
        }
        throw new AssertionError("kafka consumer was not assigned");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 200 ms for at most 20 seconds; the assertion fails the test once the
        // deadline has passed.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(200);
        }
    }
}
