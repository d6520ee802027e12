/*
 * Spring auto-configuration for retries. It binds retry settings under the
 * "huieryun.retry.registryvo" prefix and builds a thread pool sized from the CPU count. That
 * pool's underlying executor goes to RetryerFactory to create a GUAVA-type retry service. The
 * settings and pool beans yield to any user-defined bean of the same type, but the retry service
 * bean is always registered. The class is ordered before Spring Boot's task-execution
 * auto-configuration.
 */
package com.brasanor.huieryun.retry.autoconfigure;

import com.brasanor.huieryun.retry.api.IRetryService;
import com.brasanor.huieryun.retry.api.RetryerFactory;
import com.brasanor.huieryun.retry.enums.RetryerTypeEnum;
import com.brasanor.huieryun.retry.vo.RetryerRegistryVo;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * @description 重试自动装配配置
 */
@AutoConfigureBefore(TaskExecutionAutoConfiguration.class)
public class RetryAutoConfiguration implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(RetryAutoConfiguration.class);

    /**
     * @description 重试配置实体
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "huieryun.retry.registryvo")
    public RetryerRegistryVo retryerRegistryProperties() {
        return new RetryerRegistryVo();
    }

    /**
     * @description 重试线程池
     */
    @ConditionalOnMissingBean
    @Bean
    public ThreadPoolTaskExecutor threadPool() {
        // Sizing example: with 4 processors the pool keeps 4 core threads, queues up to 40 tasks,
        // and only grows toward 20 threads once that queue is full.
        int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
        ThreadPoolTaskExecutor threadPool = new ThreadPoolTaskExecutor();
        threadPool.setCorePoolSize(AVAILABLE_PROCESSORS);
        threadPool.setMaxPoolSize(AVAILABLE_PROCESSORS * 5);
        threadPool.setQueueCapacity(AVAILABLE_PROCESSORS * 10);
        threadPool.setKeepAliveSeconds(60);
        // When all threads are busy and the queue is full, the task runs on the submitting thread,
        // which slows the caller instead of dropping the retry.
        threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return threadPool;
    }

    @Bean
    public IRetryService retryService(ThreadPoolTaskExecutor threadPool) {
        // getThreadPoolExecutor works only on an initialized executor; Spring initializes the
        // injected bean before this method runs.
        return RetryerFactory.createRetryService(RetryerTypeEnum.GUAVA, threadPool.getThreadPoolExecutor());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("RetryAutoConfiguration 装载完毕！");
    }
}
