/*
 * Checks against a RabbitMQ broker on the local host that a subscriber receives each OrderEvent
 * equal to the one sent when JSON serialization and service-context passing are both switched on.
 * It also checks that while the handler runs, the tenant attachment of the sending thread is
 * visible. The context is built by RabbitMqTest.start with the two extra properties. The handler
 * pushes the message and then the tenant value into one queue, so the asserts read them in pairs.
 * The exchange is deleted through a plain client connection afterwards, whether or not the asserts
 * pass.
 */
package com.brasanor.huieryun.mq.provider.rabbit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.mq.api.IConsumer;
import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.provider.rabbit.RabbitMqTest.OrderEvent;
import com.brasanor.huieryun.mq.util.SerializeCode;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * JSON序列化时消费端按消息头中的类名还原消息体；传递服务上下文时处理期间可取到发送方的上下文
 */
class RabbitJsonMessageTest {

    /**
     * The millisecond stamp gives each run its own exchange name, so a run does not share an
     * exchange with an earlier one.
     */
    static final String TOPIC = "rabbit." + System.currentTimeMillis() + ".json";

    @Test
    void jsonBodyComesBackAsItsClassWithTheSendersContext() throws Exception {
        // Try-with-resources closes the Spring context before the finally block below opens its
        // own connection to delete the exchange.
        try (ConfigurableApplicationContext context = RabbitMqTest.start("huieryun.messageregistryvo.serializeCode=JSON",
                "huieryun.messageregistryvo.passSvcContext=true")) {
            IProducer producer = context.getBean(IProducer.class);
            IConsumer consumer = context.getBean(IMQService.class).createConsumer();
            BlockingQueue<Object> received = new LinkedBlockingQueue<>();
            // Each delivery adds two entries, the message and then its tenant attachment as text.
            // String.valueOf turns a missing attachment into "null", which the last assert
            // expects.
            consumer.subscribe(TOPIC, "json.key", (OrderEvent message) -> {
                received.add(message);
                received.add(String.valueOf(ServiceContext.getContext().getAttachment("yes.req.tenantId")));
                return MessageResponse.SUCCESS;
            });

            // The attachment is set only around the first send, so only that message should carry
            // tenant 42.
            ServiceContext.getContext().setAttachment("yes.req.tenantId", "42");
            try {
                producer.sendMessage(TOPIC, "json.key", new OrderEvent("J-1", 1));
            } finally {
                // Removing it in finally keeps the second send free of the tenant, whether or not
                // the first send throws.
                ServiceContext.getContext().remove("yes.req.tenantId");
            }
            // This send sets the serialization code on the message itself through
            // MQMessageVo.build instead of using the overload that takes topic, key and body.
            producer.sendMessage(MQMessageVo.build(TOPIC, "json.key", new OrderEvent("J-2", 2), SerializeCode.JSON));

            // The messages get long waits, but the tenant values get only one second, because the
            // handler adds each tenant right after its message in the same call.
            assertEquals(new OrderEvent("J-1", 1), received.poll(10, TimeUnit.SECONDS));
            assertEquals("42", received.poll(1, TimeUnit.SECONDS));
            assertEquals(new OrderEvent("J-2", 2), received.poll(10, TimeUnit.SECONDS));
            assertEquals("null", received.poll(1, TimeUnit.SECONDS));
        } finally {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost("127.0.0.1");
            try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
                channel.exchangeDelete(TOPIC);
            }
        }
    }
}
