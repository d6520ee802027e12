/*
 * Builds a Quartz job and a cron trigger from one job registration and returns them together in a
 * TriggerAndJobVo. The job class is loaded by its fully qualified name. Its simple class name
 * serves as both the name and the group of the job key. If the class cannot be loaded, the error
 * is logged and both parts of the result stay null.
 */
package com.brasanor.huieryun.scheduler.provider.quartz;

import com.brasanor.huieryun.scheduler.vo.JobRegistryVo;
import com.brasanor.huieryun.scheduler.vo.quartz.TriggerAndJobVo;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigTriggerAndJob {
	public static final Logger logger = LoggerFactory.getLogger(ConfigTriggerAndJob.class);
	/**
    * @param jobVo 任务配置
    * @return TriggerAndJobVo triggerAndJob
    * @description 配置trigger 和 job
    */
	public static TriggerAndJobVo configTriggerAndJob(JobRegistryVo jobVo) {
		
		TriggerAndJobVo triggerAndJobVo = new TriggerAndJobVo();

    	JobDetail jobDetail = null;
    	CronTrigger cronTrigger = null;

		String jobClass = jobVo.getJobClass();
		// Takes the text after the last dot, so "com.x.ReportJob" gives "ReportJob"; a name
		// without a dot is used whole.
		String jobName = jobClass.substring(jobClass.lastIndexOf(".")+1, jobClass.length());
		String cronExpression = jobVo.getCronExpression();
		
		// The trigger key replaces every "Job" in the name with "Trigger", so "ReportJob" gives
		// name and group "ReportTrigger"; an invalid cron expression throws a runtime exception
		// that is not caught here.
		try {
			Class<? extends Job> forName = (Class<? extends Job>) Class.forName(jobClass);
			//设置jobDetail
			jobDetail = JobBuilder.newJob(forName)
					.withIdentity(jobName, jobName)
					.storeDurably()
					.requestRecovery()
					.build();
			
            //创建触发器
			cronTrigger = (CronTrigger) TriggerBuilder.newTrigger()
                     .withIdentity(jobName.replaceAll("Job", "Trigger"), jobName.replaceAll("Job", "Trigger"))
                     .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                     .build();
		} catch (ClassNotFoundException e) {
			logger.error("Job无法根据jobClass实例化");
			
			e.printStackTrace();
		}
		// Callers must check both parts for null, because a ClassNotFoundException leaves them
		// unset.
		triggerAndJobVo.setJobDetail(jobDetail);
		triggerAndJobVo.setTrigger(cronTrigger);
		return triggerAndJobVo;
	}
}
