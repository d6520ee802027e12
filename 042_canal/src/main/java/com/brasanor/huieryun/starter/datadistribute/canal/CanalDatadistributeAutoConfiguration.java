/*
 * Builds the Canal data-distribution beans, active only when CanalDataDistributeClient is on the
 * classpath and huieryun.datadistribute.provider is canal. Binding the registry properties
 * supplies the CanalConfig, which is injected here and into the bean methods. Beans chain as
 * thread pool, then event handler, then client; a factory fixed to CANAL and a client starter are
 * also registered.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import com.brasanor.huieryun.datadistribute.DataDistributeClient;
import com.brasanor.huieryun.datadistribute.DataDistributeClientFactory;
import com.brasanor.huieryun.datadistribute.constant.DataDistributeProviderEnum;
import com.brasanor.huieryun.datadistribute.impl.CanalConfig;
import com.brasanor.huieryun.datadistribute.impl.CanalDataDistributeClient;
import com.brasanor.huieryun.datadistribute.impl.CanalEventHandler;
import com.brasanor.huieryun.datadistribute.listener.DataDistributeClientStarter;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * auto config
 */
@ConditionalOnClass({CanalDataDistributeClient.class})
@ConditionalOnProperty(name = "huieryun.datadistribute.provider", havingValue = "canal")
@EnableConfigurationProperties(CanalDatadistributeRegistryProperties.class)
// 线程池threadPool晚于Spring Boot的任务线程池注册，否则后者因已有Executor而不创建
@AutoConfigureAfter(TaskExecutionAutoConfiguration.class)
public class CanalDatadistributeAutoConfiguration implements InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(CanalDatadistributeAutoConfiguration.class);
    // Set once by the constructor and used only by the null check in afterPropertiesSet.
    private final CanalConfig properties;


    public CanalDatadistributeAutoConfiguration(CanalConfig properties) {
        this.properties = properties;
    }

    @Bean(name = "canalThreadPool")
    public ExecutorService threadPool(CanalConfig properties) {
        int availProcessors = Runtime.getRuntime().availableProcessors();
        // Pool sizing uses the larger of consumeThreadNums and the processor count.
        availProcessors = properties.getConsumeThreadNums() > availProcessors ? properties.getConsumeThreadNums() : availProcessors;
        // For example, with 4 processors and consumeThreadNums 2 the base is 4, giving 8 core and
        // 20 maximum threads; threads beyond the core start only after the 1024-slot queue fills,
        // and idle ones end after 60 seconds.
        ExecutorService executorService = new ThreadPoolExecutor(availProcessors * 2, availProcessors * 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1024), new ThreadFactoryBuilder().setNameFormat("CanalEventHandler-pool-%d").build());
        return executorService;
    }


    @Bean
    @ConditionalOnMissingBean
    public CanalEventHandler canalEventHandler(ExecutorService threadPool) {
        // The handler is built around the injected executor, so its work runs on that pool.
        return new CanalEventHandler(threadPool);
    }


    @Bean
    @ConditionalOnMissingBean
    public DataDistributeClient canalDataDistributeClient(CanalEventHandler canalEventHandler, CanalConfig properties) {
        // Registered only when no other DataDistributeClient bean exists.
        return new CanalDataDistributeClient(properties, canalEventHandler);
    }


    @Bean
    @ConditionalOnMissingBean
    public DataDistributeClientFactory dataDistributeClientFactory() {
        // The factory is always built for the CANAL provider.
        return new DataDistributeClientFactory(DataDistributeProviderEnum.CANAL);
    }

    @Bean
    @ConditionalOnMissingBean
    public DataDistributeClientStarter dataDistributeClientStarter() {
        return new DataDistributeClientStarter();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A missing configuration is only logged; startup is not stopped.
        if (properties == null) {
            logger.error("自动装配失败，canal配置为空！");
        }
    }
}
