/*
 * Turns a Quartz execution context into the scheduler's JobContext: the name comes from the job
 * key, merged data map values are turned into strings, and sharding is fixed at one shard.
 */
package com.brasanor.huieryun.scheduler.vo.quartz;

import com.brasanor.huieryun.scheduler.api.JobContext;

import java.util.HashMap;
import java.util.Map;

import org.quartz.JobExecutionContext;

/**
 * Quartz执行上下文转换为作业上下文
 */
public class QuartzJobConvertor {

	public static JobContext jobExecutionContexttoJobContext(JobExecutionContext context) {
		JobContext jobContext = new JobContext();
		jobContext.setJobName(context.getJobDetail().getKey().getName());
		Map<String, String> dataMap = new HashMap<>();
		for (Map.Entry<String, Object> entry : context.getMergedJobDataMap().entrySet()) {
			// Null values stay null rather than becoming the text "null"; every other value goes
			// through String.valueOf, e.g. the number 5 becomes "5".
			dataMap.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
		}
		jobContext.setJobDataMap(dataMap);
		jobContext.setShardingTotalCount(1);
		jobContext.setShardingItem(0);
		return jobContext;
	}
}
