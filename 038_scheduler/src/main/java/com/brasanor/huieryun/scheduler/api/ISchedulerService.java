/*
 * Contract each scheduler backend implements: SchedulerServiceFactory picks an implementation by
 * one of the three type constants, then calls init with scheduler and job settings.
 */
package com.brasanor.huieryun.scheduler.api;

import com.brasanor.huieryun.scheduler.exception.SchedulerInitException;
import com.brasanor.huieryun.scheduler.vo.JobRegistryVo;
import com.brasanor.huieryun.scheduler.vo.SchedulerRegistryVo;

import java.util.List;

public interface ISchedulerService
{
    String TYPE_SCHEDULERX = "SCHEDULERX";
    String TYPE_QUARTZ = "QUARTZ";
    String TYPE_ELASTIC_JOB = "ELASTIC_JOB";

    void init(SchedulerRegistryVo schedulerRegistryVo, List<JobRegistryVo> jobVos) throws SchedulerInitException;
}
