/*
 * Holds thread pool settings for data distribution as a mutable bean with getters and setters; it
 * does not create an executor itself. Defaults scale with the processor count. For example, with 8
 * processors the core size is 8, the max size 40 and the queue capacity 80. The other defaults are
 * a 60-second keep-alive, core threads that never time out, and caller-runs rejection. equals and
 * hashCode cover all six settings, and canEqual lets a subclass refuse equality with its parent.
 */
package com.brasanor.huieryun.datadistribute;

/**
 * 线程池配置
 * 默认拒绝策略为CALLER_RUNS
 *
 */

public class DatadistributeThreadPoolConfig  {
	/**
	 * Read once when the class loads, so every instance's defaults use that same count.
	 */
	private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();

	/**
	 * 线程池核心线程数(默认为CPU核心数)
	 */
	private int corePoolSize = AVAILABLE_PROCESSORS;

	/***
	 * 线程池最大线程数量(默认为CPU核心数的5倍)
	 */
	private int maxPoolSize = AVAILABLE_PROCESSORS * 5;

	/***
	 * 线程池空闲线程存活时间
	 */
	private int keepAliveSeconds = 60;

	/***
	 * 线程池任务队列容量,等待的任务 超出corePoolSize数量的任务会存到队列中
	 * 当队列满了之后，会对线程池进行扩容操作 corePoolSize < 线程数量<= maxPoolSize
	 */
	private int queueCapacity = AVAILABLE_PROCESSORS * 10;

	/**
	 * 是否允许核心线程空闲超时后被回收
	 */
	private boolean allowCoreThreadTimeOut = false;

	/**
	 * 线程池已满时的拒绝策略
	 * 4种拒绝策略：
	 * AbortPolicy：该拒绝策略是线程池的默认策略，当线程池和等待队列都已满时会抛出异常中断程序
	 * DiscardPolicy：当线程池和等待队列已经满了时，该策略会直接丢弃任务，不会抛出异常
	 * DiscardOldestPolicy：弃队列中最老的一个请求，也就是即将被执行的一个任务，并尝试再次提交当前任务
	 * CallerRunsPolicy：当线程池和等待队列都已满时，由提交任务的线程自己执行被拒绝的任务
	 */
	private FullPoolRejectedPolicy fullPoolRejectedPolicy = FullPoolRejectedPolicy.CALLER_RUNS;

	/**
	 * Leaves every field at the defaults declared above.
	 */
	public DatadistributeThreadPoolConfig() {

	}

    public int getCorePoolSize() {
        return this.corePoolSize;
    }

    public int getMaxPoolSize() {
        return this.maxPoolSize;
    }

    public int getKeepAliveSeconds() {
        return this.keepAliveSeconds;
    }

    public int getQueueCapacity() {
        return this.queueCapacity;
    }

    public boolean isAllowCoreThreadTimeOut() {
        return this.allowCoreThreadTimeOut;
    }

    public FullPoolRejectedPolicy getFullPoolRejectedPolicy() {
        return this.fullPoolRejectedPolicy;
    }

    /**
     * Setters store values without checks, so nothing here stops a core size above the max size or
     * a negative capacity.
     */
    public void setCorePoolSize(final int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public void setMaxPoolSize(final int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public void setKeepAliveSeconds(final int keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
    }

    public void setQueueCapacity(final int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    public void setAllowCoreThreadTimeOut(final boolean allowCoreThreadTimeOut) {
        this.allowCoreThreadTimeOut = allowCoreThreadTimeOut;
    }

    public void setFullPoolRejectedPolicy(final FullPoolRejectedPolicy fullPoolRejectedPolicy) {
        this.fullPoolRejectedPolicy = fullPoolRejectedPolicy;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DatadistributeThreadPoolConfig)) {
            return false;
        }
        DatadistributeThreadPoolConfig other = (DatadistributeThreadPoolConfig) o;
        // Asking the other object's canEqual lets a subclass that overrides it decline comparison,
        // which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        if (getCorePoolSize() != other.getCorePoolSize()) {
            return false;
        }
        if (getMaxPoolSize() != other.getMaxPoolSize()) {
            return false;
        }
        if (getKeepAliveSeconds() != other.getKeepAliveSeconds()) {
            return false;
        }
        if (getQueueCapacity() != other.getQueueCapacity()) {
            return false;
        }
        if (isAllowCoreThreadTimeOut() != other.isAllowCoreThreadTimeOut()) {
            return false;
        }
        Object policy = getFullPoolRejectedPolicy();
        Object otherPolicy = other.getFullPoolRejectedPolicy();
        // Null-safe comparison: two null policies count as equal.
        if (policy == null ? otherPolicy != null : !policy.equals(otherPolicy)) {
            return false;
        }
        return true;
    }

    /**
     * A subclass that adds fields can override this to return false for plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DatadistributeThreadPoolConfig;
    }

    @Override
    public int hashCode() {
        // Each setting is folded in as result*59+value, with booleans adding 79 or 97 and a null
        // policy adding 43. With defaults on 8 processors, the first steps give 1*59+8=67, then
        // 67*59+40=3993. Int overflow on later steps simply wraps around.
        final int prime = 59;
        int result = 1;
        result = result * prime + getCorePoolSize();
        result = result * prime + getMaxPoolSize();
        result = result * prime + getKeepAliveSeconds();
        result = result * prime + getQueueCapacity();
        result = result * prime + (isAllowCoreThreadTimeOut() ? 79 : 97);
        Object policy = getFullPoolRejectedPolicy();
        result = result * prime + (policy == null ? 43 : policy.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DatadistributeThreadPoolConfig(corePoolSize=" + getCorePoolSize() + ", maxPoolSize=" + getMaxPoolSize()
                + ", keepAliveSeconds=" + getKeepAliveSeconds() + ", queueCapacity=" + getQueueCapacity()
                + ", allowCoreThreadTimeOut=" + isAllowCoreThreadTimeOut() + ", fullPoolRejectedPolicy="
                + getFullPoolRejectedPolicy() + ")";
    }

}
