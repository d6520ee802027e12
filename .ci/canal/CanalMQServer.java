import com.alibaba.otter.canal.connector.core.spi.CanalMQProducer;
import com.alibaba.otter.canal.connector.kafka.producer.CanalKafkaProducer;
import com.alibaba.otter.canal.connector.rocketmq.producer.CanalRocketMQProducer;
import com.alibaba.otter.canal.instance.spring.SpringCanalInstanceGenerator;
import com.alibaba.otter.canal.server.CanalMQStarter;
import com.alibaba.otter.canal.server.embedded.CanalServerWithEmbedded;
import com.alibaba.otter.canal.server.netty.CanalServerWithNetty;

import java.util.Properties;

import org.apache.rocketmq.client.producer.DefaultMQProducer;

/**
 * Runs canal in its MQ modes, as canal's launcher does with canal.serverMode rocketmq / kafka: the instance
 * "ddmq_rocketmq" writes flat (JSON) messages to the RocketMQ topic ddmq_rocketmq (name server 127.0.0.1:9876),
 * the instance "ddmq_kafka" writes canal's binary messages to the Kafka topic ddmq_kafka (127.0.0.1:9092).
 * The TCP port 127.0.0.1:11112 only tells the services script that this server is up.
 */
public class CanalMQServer {
    public static void main(String[] args) throws Exception {
        SpringCanalInstanceGenerator generator = new SpringCanalInstanceGenerator();
        // Every destination started below gets its instance built from this Spring XML.
        generator.setSpringXml("classpath:spring/memory-instance.xml");
        CanalServerWithEmbedded embedded = CanalServerWithEmbedded.instance();
        embedded.setCanalInstanceGenerator(generator);
        embedded.start();
        // the RocketMQ topic exists before a consumer subscribes (a consumer looks a missing topic up again only every 30s)
        DefaultMQProducer admin = new DefaultMQProducer("ddmq_topics");
        admin.setNamesrvAddr("127.0.0.1:9876");
        admin.start();
        for (int i = 0; ; i++) { // the broker may not have told the name server of itself yet
            try {
                // Creates the topic ddmq_rocketmq with 4 queues, using TBW102 as the key topic.
                admin.createTopic("TBW102", "ddmq_rocketmq", 4);
                break;
            } catch (Exception e) {
                // Gives up after 31 attempts, about 30 seconds, and rethrows the last failure.
                if (i == 30) throw e;
                Thread.sleep(1000);
            }
        }
        // This producer only creates the topic. Canal's own producer below uses the separate group
        // ddmq_canal.
        admin.shutdown();
        // Both MQ destinations start before the Netty port opens, so an open port 11112 means both
        // are already running.
        start(embedded, "ddmq_rocketmq", new CanalRocketMQProducer(), "rocketmq.namesrv.addr=127.0.0.1:9876",
                "rocketmq.producer.group=ddmq_canal", "canal.mq.flatMessage=true");
        start(embedded, "ddmq_kafka", new CanalKafkaProducer(), "kafka.bootstrap.servers=127.0.0.1:9092",
                "canal.mq.flatMessage=false");
        CanalServerWithNetty netty = CanalServerWithNetty.instance();
        netty.setIp("127.0.0.1");
        netty.setPort(11112);
        netty.start();
    }

    /**
     * Each setting is "key=value", split at the first '=', so a value may itself contain '='. A
     * setting without '=' throws, because indexOf gives -1. Order: init the producer, start the
     * instance, then start the MQ pump for it.
     */
    private static void start(CanalServerWithEmbedded embedded, String destination, CanalMQProducer producer, String... settings) {
        Properties properties = new Properties();
        for (String setting : settings) {
            properties.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        producer.init(properties);
        embedded.start(destination);
        new CanalMQStarter(producer).start(destination);
    }
}
