/*
 * Builds a scheduler backend from configuration: the scheduler type picks a provider class name,
 * reflection loads and instantiates it, and init receives the same registry and job list before
 * the instance is returned. Providers are named only as strings, so this class has no compile-time
 * dependency on them.
 */
package com.brasanor.huieryun.scheduler.api;

import com.brasanor.huieryun.scheduler.exception.SchedulerInitException;
import com.brasanor.huieryun.scheduler.vo.JobRegistryVo;
import com.brasanor.huieryun.scheduler.vo.SchedulerRegistryVo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerServiceFactory
{

    private static final Logger logger = LoggerFactory.getLogger(SchedulerServiceFactory.class);

    public static ISchedulerService createSchedulerService(SchedulerRegistryVo schedulerRegistryVo, List<JobRegistryVo> jobVos) throws SchedulerInitException
    {
        ISchedulerService schedulerService = null;
        String className = null;
        // Upper-casing makes the match case-insensitive, e.g. "elastic_job" becomes ELASTIC_JOB
        // and selects the elastic job provider; a null type throws NullPointerException here.
        switch (schedulerRegistryVo.getSchedulerType().toUpperCase())
        {
            case ISchedulerService.TYPE_SCHEDULERX:
                className = "com.brasanor.huieryun.scheduler.provider.elasticjob.SchedulerXSchedulerService";
                break;
            case ISchedulerService.TYPE_QUARTZ:
                className = "com.brasanor.huieryun.scheduler.provider.quartz.QuartzSchedulerService";
                break;
            case ISchedulerService.TYPE_ELASTIC_JOB:
                className = "com.brasanor.huieryun.scheduler.provider.elasticjob.ElasticJobSchedulerService";
                break;
            default:
                throw new IllegalArgumentException("找不到对应的调度器");
        }

        try
        {
            // Needs the named class on the runtime classpath with an accessible no-argument
            // constructor; failures are printed and logged, not rethrown.
            schedulerService = (ISchedulerService) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        // A SchedulerInitException from init reaches the caller unchanged.
        schedulerService.init(schedulerRegistryVo, jobVos);
        return schedulerService;
    }
}
