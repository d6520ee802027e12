/*
 * Callback a job implements; process receives a JobContext with job name, parameters and sharding
 * position, and may throw RuntimeBusinessException.
 */
package com.brasanor.huieryun.scheduler.api;

import com.brasanor.huieryun.scheduler.exception.RuntimeBusinessException;

public interface ISimpleJob
{
    /**
     * 作业执行体
     *
     * @param shardingContext 分片上下文
     */
    void process(JobContext shardingContext) throws RuntimeBusinessException;
}
