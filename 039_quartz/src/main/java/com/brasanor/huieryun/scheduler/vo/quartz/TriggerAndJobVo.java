/*
 * Lombok data holder that pairs a Quartz job detail with its cron trigger.
 */
package com.brasanor.huieryun.scheduler.vo.quartz;

import lombok.Data;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;

/**
 * 任务及其触发器
 */
@Data
public class TriggerAndJobVo {
	private JobDetail jobDetail;
	private CronTrigger trigger;
}
