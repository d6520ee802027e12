/*
 * Spring Boot auto-configuration that is active only when the type property under PREFIX is set.
 * It binds the registry configuration, builds the message service through MQFactory and then a
 * producer from that service. It records the data source, the log das, the service and the
 * producer in the MqLogConfig singleton, where MqLogDas and AbstractProducer look them up by name.
 * Ordering after DataSourceAutoConfiguration lets the data source resolve when the service bean is
 * made.
 */
package com.brasanor.huieryun.mq.autoconfigure;

import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.api.MQFactory;
import com.brasanor.huieryun.mq.apiimpl.MqLogQueryApiImpl;
import com.brasanor.huieryun.mq.das.MqLogDas;
import com.brasanor.huieryun.mq.das.MqLogQueryDas;
import com.brasanor.huieryun.mq.provider.base.MqLogConfig;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.RocketMessageRegistryVo;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;

/**
 * 消息服务自动装配：按"huieryun.messageregistryvo"创建消息服务和生产者，
 * 并把它们、数据源和日志das放入MqLogConfig，供发送失败日志的记录、查询和重发使用
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = MQAutoConfiguration.PREFIX, name = "type")
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@Import({MqLogDas.class, MqLogQueryDas.class, MqLogQueryApiImpl.class})
public class MQAutoConfiguration {

    // The same prefix drives the activation condition and property binding; for example,
    // huieryun.messageregistryvo.type=rocket enables this class and selects
    // RocketMessageRegistryVo.
    public static final String PREFIX = "huieryun.messageregistryvo";

    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = PREFIX)
    public MessageRegistryVo messageRegistryVo(Environment environment) {
        // The raw property is read because binding happens only after this method returns; rocket
        // gets the subclass so its extra properties can bind.
        return "rocket".equalsIgnoreCase(environment.getProperty(PREFIX + ".type")) ? new RocketMessageRegistryVo() : new MessageRegistryVo();
    }

    @Bean
    @ConditionalOnMissingBean
    public IMQService mqService(MessageRegistryVo messageRegistryVo, ObjectProvider<DataSource> dataSource, MqLogDas mqLogDas) {
        MqLogConfig mqLogConfig = MqLogConfig.getInstance();
        // getIfUnique gives null when no single data source can be chosen; MqLogDas.execute then
        // throws, and saveMqLog only logs that failure.
        mqLogConfig.addBean("dataSource", dataSource.getIfUnique());
        mqLogConfig.addBean("mqLogDas", mqLogDas);
        IMQService mqService = MQFactory.createMQ(messageRegistryVo);
        // The service is registered only after createMQ succeeds.
        mqLogConfig.addBean("mqService", mqService);
        return mqService;
    }

    @Bean
    @ConditionalOnMissingBean
    public IProducer producer(IMQService mqService) {
        // Taking mqService as a parameter makes the producer bean wait until the service's init
        // has run.
        IProducer producer = mqService.createProducer();
        MqLogConfig.getInstance().addBean("producer", producer);
        return producer;
    }
}
