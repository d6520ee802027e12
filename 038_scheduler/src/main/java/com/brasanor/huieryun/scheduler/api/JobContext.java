/*
 * Mutable holder handed to ISimpleJob.process, carrying the job name, its parameter map and which
 * shard this call handles. It is filled only through its setters, with no validation and no
 * defaults beyond Java's null and zero.
 */
package com.brasanor.huieryun.scheduler.api;

import java.util.Map;

public class JobContext
{
    /**
     * 作业名称
     */
    private String jobName;

    /**
     * 默认参数
     */
    private Map<String, String> jobDataMap;

    /**
     * 分片总数
     */
    private int shardingTotalCount;

    /**
     * 当前分片项
     */
    private int shardingItem;

    /**
     * 当前分片项参数
     */
    private String shardingParameter;

    public String getJobName()
    {
        return jobName;
    }

    public Map<String, String> getJobDataMap()
    {
        return jobDataMap;
    }

    public int getShardingTotalCount()
    {
        return shardingTotalCount;
    }

    public int getShardingItem()
    {
        return shardingItem;
    }

    public String getShardingParameter()
    {
        return shardingParameter;
    }

    public void setJobName(final String jobName)
    {
        this.jobName = jobName;
    }

    public void setJobDataMap(final Map<String, String> jobDataMap)
    {
        // Stores the caller's map itself, so later changes to that map show through getJobDataMap.
        this.jobDataMap = jobDataMap;
    }

    public void setShardingTotalCount(final int shardingTotalCount)
    {
        this.shardingTotalCount = shardingTotalCount;
    }

    public void setShardingItem(final int shardingItem)
    {
        // Set independently of shardingTotalCount; keeping the item within that total is up to the
        // caller.
        this.shardingItem = shardingItem;
    }

    public void setShardingParameter(final String shardingParameter)
    {
        this.shardingParameter = shardingParameter;
    }
}
