/*
 * Gives Quartz a job base that hands each run to the ISimpleJob in simpleJob. It converts the
 * Quartz context with QuartzJobConvertor, records start and end times, and logs whether the run
 * succeeded. Exceptions from the job are logged and not rethrown to Quartz.
 */
package com.brasanor.huieryun.scheduler.provider.quartz;

import com.brasanor.huieryun.scheduler.api.ISimpleJob;
import com.brasanor.huieryun.scheduler.vo.quartz.QuartzJobConvertor;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QuartzSimpleJob implements  Job{
	
	private final Logger log = LoggerFactory.getLogger(QuartzSimpleJob.class);
	
	/**
	 * A subclass must set this before execution; if it is null, the resulting exception is caught
	 * and the run is logged as failed.
	 */
	protected ISimpleJob simpleJob;
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Starts as the failure text and is set on every run, so each log line shows the state of that
	 * run.
	 */
	private String executeState = "执行失败";
	

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		startDate = new Date();
		
		System.currentTimeMillis();
	
		try {
			simpleJob.process(QuartzJobConvertor.jobExecutionContexttoJobContext(context));
			executeState = "执行成功";
		} catch (Exception e) {
			executeState = "执行失败";
			endDate = new Date();
			log.error("任务执行失败! 开始执行时间: {}, 结束执行时间: {} ", startDate, endDate);
			log.error("", e);
		}
		
		// Overwrites the end time set in the catch block, so the final log line always shows when
		// logging happened.
		endDate = new Date();
		
		// The end date and the state are joined into one string, so they fill the second
		// placeholder together.
		log.info("开始执行时间: {},结束执行时间: {}", startDate, endDate + ",执行状态:" + executeState);

	}

	
}
