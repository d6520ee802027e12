/*
 * Runs up to two Quartz schedulers for one namespace: a database-backed one for jobs of type "0"
 * and an in-memory one for jobs of type "1". init must run first. It fills both property sets,
 * splits the jobs by type, checks the database settings and then starts each scheduler only if it
 * has jobs. For each job, configTriggerAndJob writes the shared jobDetail and cronTrigger fields,
 * and configJobs reads them right away to register the pair. This ties the two calls together and
 * makes them depend on being called in that order.
 */
package com.brasanor.huieryun.scheduler.provider.quartz;

import com.brasanor.huieryun.scheduler.api.ISchedulerService;
import com.brasanor.huieryun.scheduler.exception.SchedulerInitException;
import com.brasanor.huieryun.scheduler.util.PropertiesUtils;
import com.brasanor.huieryun.scheduler.vo.JobRegistryVo;
import com.brasanor.huieryun.scheduler.vo.SchedulerRegistryVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzSchedulerService implements ISchedulerService {
	public static final Logger logger = LoggerFactory.getLogger(QuartzSchedulerService.class);
	/**
	 * Used as the group of every job and trigger key, so jobs with the same name in different
	 * namespaces do not clash.
	 */
	public String namespace="default";
	
	/**
	 * Output of the last configTriggerAndJob call, read by configJobs right after; both are null
	 * when the job class could not be loaded.
	 */
	JobDetail jobDetail = null;
	CronTrigger cronTrigger = null;
	
	private Scheduler dbScheduler=null;
	private Scheduler ramScheduler=null;
	/**
	 * Index 0 holds the database scheduler settings and index 1 holds the in-memory ones; both are
	 * filled by loadProperties.
	 */
	private Properties[] pros=new Properties[2];
	private List<JobRegistryVo> dbJobs;
	private List<JobRegistryVo> ramJobs;
	
	@Override
	public void init(SchedulerRegistryVo schedulerRegistryVo,List<JobRegistryVo> jobs) throws SchedulerInitException {
		
		this.namespace=schedulerRegistryVo.getNamespace();
		
		//加载配置模型及任务模型
		this.loadProperties(schedulerRegistryVo);
		this.loadJobs(jobs);
		
		// The database settings are only checked when there is at least one database job, so a
		// setup with only in-memory jobs needs no database credentials.
		if(dbJobs!=null && !dbJobs.isEmpty()){
			if(false==verifyDBConfig(schedulerRegistryVo)){
				throw new SchedulerInitException("SchedulerRegistryVo配置错误！");
			}
			this.initDBScheduler(schedulerRegistryVo, dbJobs);	
		}
		
		if(ramJobs!=null && !ramJobs.isEmpty()){
			this.initRAMScheduler(schedulerRegistryVo, ramJobs);	
		}
		
	}

	private void loadJobs(List<JobRegistryVo> jobs) {
		dbJobs=new ArrayList<JobRegistryVo>();
		ramJobs=new ArrayList<JobRegistryVo>();
		for(JobRegistryVo jobRegistryVo:jobs){
			// Any type other than "0" or "1" is left out of both lists and never scheduled.
			if(jobRegistryVo.getJobType().equals("0")){
				dbJobs.add(jobRegistryVo);
				continue;
			}
			if(jobRegistryVo.getJobType().equals("1")){
				ramJobs.add(jobRegistryVo);
			}
		}
	}

	/**
	 * Reads the Properties that PropertiesUtils holds after each load and overrides the instance
	 * name, thread count and, for the database set, the connection of the data source "myDS".
	 */
	public void loadProperties(SchedulerRegistryVo schedulerRegistryVo) {
		PropertiesUtils.load("/quartz_db.properties");
		pros[0]=PropertiesUtils.getProperties();
		// A namespace "order" gives the instance names "orderScheduler" and "orderRAMScheduler",
		// so the two schedulers do not share a name.
		pros[0].setProperty("org.quartz.scheduler.instanceName", schedulerRegistryVo.getNamespace()+"Scheduler");
		pros[0].setProperty("org.quartz.threadPool.threadCount", schedulerRegistryVo.getThreadCount().toString());
		pros[0].setProperty("org.quartz.dataSource.myDS.driver", schedulerRegistryVo.getDbDriver());
		pros[0].setProperty("org.quartz.dataSource.myDS.URL",schedulerRegistryVo.getDbUrl());
		pros[0].setProperty("org.quartz.dataSource.myDS.user", schedulerRegistryVo.getDbUser());
		pros[0].setProperty("org.quartz.dataSource.myDS.password", schedulerRegistryVo.getDbPassword());
		
		PropertiesUtils.load("/quartz_ram.properties");
		pros[1]=PropertiesUtils.getProperties();
		pros[1].setProperty("org.quartz.scheduler.instanceName", schedulerRegistryVo.getNamespace()+"RAMScheduler");
		pros[1].setProperty("org.quartz.threadPool.threadCount", schedulerRegistryVo.getThreadCount().toString());
		
	}

	public void initDBScheduler(SchedulerRegistryVo schedulerRegistryVo,List<JobRegistryVo> jobs) throws SchedulerInitException  {
		final StdSchedulerFactory sFactory  =new StdSchedulerFactory();
		
		try {
			sFactory.initialize(pros[0]);
			dbScheduler = sFactory.getScheduler();
			// Jobs are registered before start, so no trigger can fire until every job has been
			// added.
			configJobs(dbJobs,"0");
	        //启动调度任务
			dbScheduler.start();
		} catch (SchedulerException  e1) {
			logger.error("Quartz配置文件加载出错");
			e1.printStackTrace();
			throw new SchedulerInitException("加载schedulerRegistryVo或者JobRegistryVo信息出错，请检查配置信息是否有误");
		} 
	}
	
	public void initRAMScheduler(SchedulerRegistryVo schedulerRegistryVo,List<JobRegistryVo> jobs) throws SchedulerInitException  {
		final StdSchedulerFactory sFactory  =new StdSchedulerFactory();
		
		try {
			sFactory.initialize(pros[1]);
			ramScheduler = sFactory.getScheduler();
			configJobs(ramJobs,"1");
			ramScheduler.start();
		} catch (SchedulerException  e1) {
			logger.error("Quartz配置文件加载出错");
			e1.printStackTrace();
			throw new SchedulerInitException("加载schedulerRegistryVo或者JobRegistryVo信息出错，请检查配置信息是否有误");
		} 
	}
	
	
	/**
    * @param jobVo 任务配置
    * @description 配置trigger 和 job
    */
	public  void configTriggerAndJob(JobRegistryVo jobVo) {
		
		String jobClass = jobVo.getJobClass();
		String jobName = null;
		// An explicit, non-empty job name wins; otherwise the simple class name is used, as in
		// "com.x.ReportJob" to "ReportJob".
		if(jobVo.getJobName()!=null&&!jobVo.getJobName().isEmpty()){
			jobName=jobVo.getJobName();
		}else
		{
			jobName = jobClass.substring(jobClass.lastIndexOf(".")+1, jobClass.length());
		}
		
		String groupName=namespace;
		
		
		String cronExpression = jobVo.getCronExpression();
		
		try {
			Class<? extends Job> forName = (Class<? extends Job>) Class.forName(jobClass);
			//设置jobDetail
			jobDetail = JobBuilder.newJob(forName)
					.withIdentity(jobName, groupName)
					.storeDurably()
					.requestRecovery()
					.build();
			
			//设置jobDatamap
			JobDataMap jobDataMap = jobDetail.getJobDataMap();
			Map<String, String> dataMap = jobVo.getJobDataMap();
			// Entries with a null key or value are skipped and the rest are copied into the job's
			// data map, so the job can read them at run time.
			if(dataMap !=null){
				Iterator<Map.Entry<String, String>> iterator = dataMap.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					String value = entry.getValue();
					if(key!=null && value!=null){
						jobDataMap.put(key, value);
					}
				}
			}
			
            //创建触发器
			cronTrigger = (CronTrigger) TriggerBuilder.newTrigger()
                     .withIdentity(jobName.replaceAll("Job", "Trigger"), groupName)
                     .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                     .build();
		} catch (ClassNotFoundException e) {
			logger.error("Job无法根据jobClass实例化");
			// Clearing both fields stops configJobs from registering values left over from the
			// previous job.
			jobDetail = null;
			cronTrigger = null;
			e.printStackTrace();
		}
	}

	/**
    * @param jobs 任务列表
    * @param jobType 任务类型，"0" 为数据库任务，"1" 为内存任务
    * @description 按任务类型配置并注册 trigger 和 job
    */
	public void configJobs(List<JobRegistryVo> jobs,String jobType) throws SchedulerInitException {

		// initDBScheduler passes "0" and initRAMScheduler passes "1"; each branch loops over the
		// matching field list.
		if(jobType=="0"){
			for(JobRegistryVo jobVo:dbJobs){
				this.configTriggerAndJob(jobVo);
				if(jobDetail==null || cronTrigger==null){
					continue;
				}
				 try {
					 Set<CronTrigger> triggers=new HashSet<>();
					 triggers.add(cronTrigger);
					// With replace set to true, a job or trigger already in the persistent store
					// under the same key is overwritten, so registering again after a restart does
					// not fail.
					dbScheduler.scheduleJob(jobDetail, triggers, true);
				} catch (SchedulerException e) {
					e.printStackTrace();
					// The first scheduling error stops init, and jobs already registered stay in
					// their scheduler.
					throw  new SchedulerInitException(e.getCause());
				}
			}
		}else if(jobType=="1"){
			for(JobRegistryVo jobVo:ramJobs){
				this.configTriggerAndJob(jobVo);
				if(jobDetail==null || cronTrigger==null){
					continue;
				}
				 try {
					 Set<CronTrigger> triggers=new HashSet<>();
					 triggers.add(cronTrigger);
					// This form throws if the key already exists, so two in-memory jobs that
					// resolve to the same name in one namespace make init fail.
					ramScheduler.scheduleJob(jobDetail, cronTrigger);
				} catch (SchedulerException e) {
					e.printStackTrace();
					throw  new SchedulerInitException(e.getCause());
				}
			}
		}else{
			throw new SchedulerInitException("任务类型异常，请检查JobRegistry中类型类别是否有效");
		}
		
	}
	

	/**
	 * Only checks for null, so empty strings pass.
	 */
	public boolean verifyDBConfig(SchedulerRegistryVo vo) {
		if(vo.getDbDriver()!=null
				&& vo.getDbUrl()!=null
				&& vo.getDbUser()!= null
				&& vo.getDbPassword()!= null
				){
			return true;			
		}else{
			return false;
			
		}
	}

	

}
