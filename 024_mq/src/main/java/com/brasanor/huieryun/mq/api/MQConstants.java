/*
 * Holds shared constants for the messaging module: default exchange and queue names, exchange type
 * names, the message text encoding, result strings, Kafka client property keys, and the numeric
 * send type and send status codes stored with each message log.
 */
package com.brasanor.huieryun.mq.api;

public class MQConstants {
    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    public static final int ONE_MINUTE = 60 * 1000;
    public static final String DEFAULT_TOPIC_EXCHANGE = "default.topic.exchange";
    public static final String DEFAULT_DIRECT_EXCHANGE = "default.direct.exchange";
    public static final String DEFAULT_QUEUE = "default.queue";
    public static final String DELAY_NAME = "delay.";

    /**---mq交换机类型-----**/
    public static final String MQ_EXCHANGE_TYPE_TOPIC = "topic";
    public static final String MQ_EXCHANGE_TYPE_DIRECT = "direct";
    // fanout这种exchangeType将忽略routeKey
    public static final String MQ_EXCHANGE_TYPE_FANOUT = "fanout";
    public static final String MESSAGE_ENCODING = "UTF-8";

    public final static String SUCCESS = "success";
    public final static String ERROR = "error";
    /**----------Kafka参数-----------------**/
    public final static String KAFKA_CONFIG_BOOTSTRAP_SERVERS = "bootstrap.servers";
    //acks=0,生产者在成功写入消息之前不会等待任何来自服务器的响应。
    //如果当中出现问题，导致服务器没有收到消息，那么生产者就无从得知，消息也就丢失了。
    //不过，因为是不需要等待服务器响应,所以它可以以网络能够支持的最大速度发送消息，从而达到很高的吞吐量。
    //acks=1,只要集群首领节点收到消息，生产者就会收到一个来自服务器的成功响应。
    //如果消息无法达到首领节点（例如，首领节点崩溃，新的首领还没有被选举出来），
    //那么生产者会收到一个错误响应并选择重发消息，谨防数据丢失。
    //那么这时如果包含刚刚收到消息的崩溃节点选举成新的首领，消息就丢失了。此时吞吐量取决于使用的是同步发送还是异步发送。
    //acks=all 表示只有节点全部接受到消息，生产者才会接受到服务器的成功接受响应。这种模式类似于上面说的几种模式中最严谨的模式，
    //可以保证一条消息被整个集群接受，任何节点挂掉新消息都不会丢失
    public final static String KAFKA_CONFIG_ACKS = "acks";
    //retries，决定了kafka客户端从服务器接收到的错误重发的次数，当达到设定的重发次数时，客户端就会放弃重试并返回异常。
    public final static String KAFKA_CONFIG_RETRIES = "retries";
    /**
     * Kafka producer keys: batch.size caps the bytes gathered into one batch per partition, and
     * linger.ms is how long the producer waits for more records before sending a batch that is not
     * full.
     */
    public final static String KAFKA_CONFIG_BATCH_SIZE = "batch.size";
    public final static String KAFKA_CONFIG_LINGER_MS = "linger.ms";
    //用以设置客户端内存大小，生产者发送的消息首先会被存储到缓冲区，这个参数用来设置缓存内存大小。
    //在发送消息时，消息在客户端这边有一个逻辑判断，服务器准备好了，才发送，否则，提前在缓冲区等待。
    public final static String KAFKA_CONFIG_BUFFER_MEMORY = "buffer.memory";
    public final static String KAFKA_CONFIG_KEY_SERIALIZER = "key.serializer";
    public final static String KAFKA_CONFIG_VALUE_SERIALIZER = "value.serializer";
    /**
     * Consumer-side keys: group.id names the consumer group, and the two deserializer keys name
     * the classes that turn received bytes back into keys and values.
     */
    public final static String KAFKA_CONFIG_CONSUMER_GROUP = "group.id";
    public final static String KAFKA_CONFIG_KEY_DESERIAIZER = "key.deserializer";
    public final static String KAFKA_CONFIG_VALUE_DESERIAIZER = "value.deserializer";

    /**--------------消息发送类型和发送状态---------------**/
    public static final Integer MQ_SEDN_TYPE_SINGLE = 1;
    public static final Integer MQ_SEDN_TYPE_PUB = 2;
    public static final Integer MQ_SEDN_STATUS_YES = 1;
    public static final Integer MQ_SEDN_STATUS_NO = 2;
}
