/*
 * Serializable description of one job to register with a scheduler: name and group, implementing
 * class name, cron schedule, string parameters, sharding settings and listener name lists.
 * ISchedulerService.init receives a list of these alongside the scheduler settings. Getters and
 * setters hold values without validation, and toString prints every field.
 */
package com.brasanor.huieryun.scheduler.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class JobRegistryVo implements Serializable
{

    /**
     * Fixed so serialized forms stay compatible while the field set is unchanged; serializing an
     * instance also needs the map and list values it holds to be serializable.
     */
    private static final long serialVersionUID = 1420142046070797030L;
    /**
     * 任务名称
     */
    private String jobName;

    /**
     * 任务组名称
     */
    private String jobGroup;

    /**
     * 任务实现类
     */
    private String jobClass;

    /**
     * cron表达式
     */
    private String cronExpression;

    /**
     * 传给任务的参数
     */
    private Map<String, String> jobDataMap;

    /**
     * 任务类型
     */
    private String jobType = "0";

    /**
     * 任务类别
     */
    private String jobCategory = "1";

    /**
     * 任务分片总数
     */
    private Integer shardingTotalCount = 1;

    /**
     * 任务分片项参数
     */
    private String shardingItemParameters;

    /**
     * 作业监听器列表
     */
    private List<String> jobListenerList;

    /**
     * 只运行一次的分布式作业监听器列表
     */
    private List<String> distributeOnceJobListenerList;

    public String getJobName()
    {
        return jobName;
    }

    public String getJobGroup()
    {
        return jobGroup;
    }

    public String getJobClass()
    {
        return jobClass;
    }

    public String getCronExpression()
    {
        return cronExpression;
    }

    public Map<String, String> getJobDataMap()
    {
        // Returns the stored map itself, so callers can change the job's parameters through it.
        return jobDataMap;
    }

    public String getJobType()
    {
        return jobType;
    }

    public String getJobCategory()
    {
        return jobCategory;
    }

    public Integer getShardingTotalCount()
    {
        return shardingTotalCount;
    }

    public String getShardingItemParameters()
    {
        return shardingItemParameters;
    }

    public List<String> getJobListenerList()
    {
        return jobListenerList;
    }

    public List<String> getDistributeOnceJobListenerList()
    {
        return distributeOnceJobListenerList;
    }

    public void setJobName(final String jobName)
    {
        this.jobName = jobName;
    }

    public void setJobGroup(final String jobGroup)
    {
        this.jobGroup = jobGroup;
    }

    public void setJobClass(final String jobClass)
    {
        this.jobClass = jobClass;
    }

    public void setCronExpression(final String cronExpression)
    {
        this.cronExpression = cronExpression;
    }

    public void setJobDataMap(final Map<String, String> jobDataMap)
    {
        // Keeps the given map reference rather than a copy.
        this.jobDataMap = jobDataMap;
    }

    public void setJobType(final String jobType)
    {
        // Replaces the default "0"; any string, including null, is accepted.
        this.jobType = jobType;
    }

    public void setJobCategory(final String jobCategory)
    {
        // Replaces the default "1"; any string, including null, is accepted.
        this.jobCategory = jobCategory;
    }

    public void setShardingTotalCount(final Integer shardingTotalCount)
    {
        // Replaces the default of 1, which gives a job without sharding settings a single shard;
        // null, zero or negative values are stored as given.
        this.shardingTotalCount = shardingTotalCount;
    }

    public void setShardingItemParameters(final String shardingItemParameters)
    {
        // Stored as one raw string; nothing here parses it or checks it against
        // shardingTotalCount.
        this.shardingItemParameters = shardingItemParameters;
    }

    public void setJobListenerList(final List<String> jobListenerList)
    {
        // Keeps the given list reference, so later changes to it are visible here.
        this.jobListenerList = jobListenerList;
    }

    public void setDistributeOnceJobListenerList(final List<String> distributeOnceJobListenerList)
    {
        // Keeps the given list reference, like setJobListenerList.
        this.distributeOnceJobListenerList = distributeOnceJobListenerList;
    }

    @Override
    public String toString()
    {
        // Reads through the getters, so an overriding getter changes the output; null fields print
        // as "null" and maps and lists use their own toString.
        return "JobRegistryVo(jobName=" + this.getJobName() + ", jobGroup=" + this.getJobGroup() +
                ", jobClass=" + this.getJobClass() + ", cronExpression=" + this.getCronExpression() +
                ", jobDataMap=" + this.getJobDataMap() + ", jobType=" + this.getJobType() +
                ", jobCategory=" + this.getJobCategory() + ", shardingTotalCount=" + this.getShardingTotalCount() +
                ", shardingItemParameters=" + this.getShardingItemParameters() +
                ", jobListenerList=" + this.getJobListenerList() +
                ", distributeOnceJobListenerList=" + this.getDistributeOnceJobListenerList() + ")";
    }
}
