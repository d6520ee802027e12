/*
 * Spring configuration that builds the application's scheduler service from two bound property
 * trees.
 */
package com.brasanor.huieryun.app;

import com.brasanor.huieryun.scheduler.api.ISchedulerService;
import com.brasanor.huieryun.scheduler.api.SchedulerServiceFactory;
import com.brasanor.huieryun.scheduler.exception.SchedulerInitException;
import com.brasanor.huieryun.scheduler.vo.JobRegistryVo;
import com.brasanor.huieryun.scheduler.vo.SchedulerRegistryVo;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 〈应用的调度任务〉<br>
 * 按huieryun.schedulerregistryvo建调度器，调度huieryun.schedulerjobs中的任务（如MQ发送失败消息的重发任务MqErrorMsgJob）。
 */
@Configuration
public class SchedulerConfiguration {

    /**
     * Declared as throwing SchedulerInitException, so a failed scheduler setup makes creation of
     * this bean, and so of the context, fail.
     */
    @Bean
    public ISchedulerService schedulerService(Environment environment) throws SchedulerInitException {
        // Binder maps relaxed property names onto the registry object and the job list; get()
        // throws when a prefix is unbound, so startup needs both.
        Binder binder = Binder.get(environment);
        return SchedulerServiceFactory.createSchedulerService(
                binder.bind("huieryun.schedulerregistryvo", SchedulerRegistryVo.class).get(),
                binder.bind("huieryun.schedulerjobs", Bindable.listOf(JobRegistryVo.class)).get());
    }
}
