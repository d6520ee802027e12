/*
 * Acquires and releases distributed locks in Redis through Redisson, keyed by a table name and a
 * primary key. init must run first: it builds a Redisson config for the registry's work model
 * (single, sentinel, cluster or master/slave) and creates the client that every lock, unlock and
 * isLocked call uses. The shorter lock overloads turn Long keys into strings and fill in a
 * 3-second wait and a 60-second lease before the full overload tries the lock. unlock finds the
 * same Redis lock again from the key held in the returned Mutex.
 */
package com.brasanor.huieryun.lock.provider.redis;

import com.brasanor.huieryun.lock.api.AbstractLockService;
import com.brasanor.huieryun.lock.api.Mutex;
import com.brasanor.huieryun.registry.vo.LockRegistryVo;
import com.brasanor.huieryun.registry.vo.WorkModel;
import com.brasanor.lang.BusinessRuntimeException;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.redisson.ClusterServersConfig;
import org.redisson.Config;
import org.redisson.MasterSlaveServersConfig;
import org.redisson.Redisson;
import org.redisson.RedissonClient;
import org.redisson.SentinelServersConfig;
import org.redisson.SingleServerConfig;
import org.redisson.core.RLock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedisLockService extends AbstractLockService {
	
	private static final Logger logger  = LoggerFactory.getLogger(RedisLockService.class); 
	
	/**
	 * redisson客户端
	 */
	private RedissonClient redisson;
	
	/**
	 * 最大加锁等待时间(单位秒)
	 */
	private static final int MAX_WAIT_TIMEOUT = 3;
	
	/**
	 * 最大锁持有时间(单位秒)
	 */
	private static final int MAX_KEEP_TIMEOUT = 60;
	
	@Override
	public void init(LockRegistryVo lockVo) {
		super.init(lockVo);
		Config config = new Config();
		// The work model is matched by its name string, and only the first endpoint is used in
		// single mode.
		if(WorkModel.SINGLE.getName().equals(lockVo.getWorkModel())){
			SingleServerConfig singleSerververConfig = config.useSingleServer();
			singleSerververConfig.setAddress(lockVo.getEndpoints()[0]);
			if(StringUtils.isNotBlank(lockVo.getPasswd())){
				singleSerververConfig.setPassword(lockVo.getPasswd());
			}
		}else if(WorkModel.SENTINE.getName().equals(lockVo.getWorkModel())){
			SentinelServersConfig sentinelServersConfig = config.useSentinelServers();
			sentinelServersConfig.addSentinelAddress(lockVo.getEndpoints());
			sentinelServersConfig.setMasterName(lockVo.getMasterName());
			if(StringUtils.isNotBlank(lockVo.getPasswd())){
				sentinelServersConfig.setPassword(lockVo.getPasswd());
			}
		}else if(WorkModel.CLUSTER.getName().equals(lockVo.getWorkModel())){
			ClusterServersConfig clusterServersConfig = config.useClusterServers();
			clusterServersConfig.addNodeAddress(lockVo.getEndpoints());
			if(StringUtils.isNotBlank(lockVo.getPasswd())){
				clusterServersConfig.setPassword(lockVo.getPasswd());
			}
		}else if(WorkModel.MASTERSLAVE.getName().equals(lockVo.getWorkModel())){
			MasterSlaveServersConfig masterSlaveServersConfig = config.useMasterSlaveServers();
			// The first endpoint is the master and the rest are slaves, so {a, b, c} gives master
			// a with slaves b and c, and a single endpoint gives no slaves.
			String master = lockVo.getEndpoints()[0];
			masterSlaveServersConfig.setMasterAddress(master);
			if(lockVo.getEndpoints().length>1){
				String[] slaves = Arrays.copyOfRange(lockVo.getEndpoints(), 1, lockVo.getEndpoints().length);
				masterSlaveServersConfig.addSlaveAddress(slaves);
			}
			if(StringUtils.isNotBlank(lockVo.getPasswd())){
				masterSlaveServersConfig.setPassword(lockVo.getPasswd());
			}
		}
		// Every other method uses this field, so calling any of them before init fails.
		redisson = Redisson.create(config);
	}

	public Mutex lock(String tableName, Long primaryKey) {
		// String.valueOf on a Long turns a null key into the text "null" rather than failing.
		return this.lock(tableName, String.valueOf(primaryKey),MAX_WAIT_TIMEOUT);
	}

	public Mutex lock(String tableName, String primaryKey) {
		return this.lock(tableName, primaryKey, MAX_WAIT_TIMEOUT);
	}

	public Mutex lock(String tableName, Long primaryKey, int waitTimeout) {
		return this.lock(tableName, String.valueOf(primaryKey),waitTimeout);
	}

	public Mutex lock(String tableName, String primaryKey, int waitTimeout) {
		return this.lock(tableName, primaryKey, waitTimeout,MAX_KEEP_TIMEOUT,TimeUnit.SECONDS);
	}

	public Mutex lock(String tableName, String primaryKey, int waitTimeout,int leaseTime,TimeUnit timeUnit) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		// The Mutex carries only the key, and unlock resolves the Redis lock again from it.
		Mutex mutex = new Mutex(lockKey);
		RLock rLock = redisson.getLock(lockKey);
		try {
			// Waits up to waitTimeout to get the lock. Once it is held, Redisson releases it after
			// leaseTime even if unlock is never called. With the defaults, that is a 3-second wait
			// and at most 60 seconds held.
			boolean res = rLock.tryLock(waitTimeout, leaseTime, timeUnit);
			if(!res){
				throw new BusinessRuntimeException("获取分布式锁失败");
			}
			return mutex;
		} catch (Exception e) {
			throw new BusinessRuntimeException(e.getMessage(),e);
		}
	}
	
	public boolean unlock(Mutex mutex) {
		// A null mutex means there is nothing to release, so it counts as success.
		if(null == mutex){
			return true;
		}
		try {
			RLock rLock = redisson.getLock(mutex.getLockKey());
			rLock.unlock();
			return true;
		} catch (Exception e) {
			// An unlock error is logged and reported as false instead of being thrown.
			logger.error(e.getMessage(),e);
		}
		return false;
	}

	public boolean isLocked(String tableName, Long primaryKey) {
		return this.isLocked(tableName, String.valueOf(primaryKey));
	}

	public boolean isLocked(String tableName, String primaryKey) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		RLock rLock = redisson.getLock(lockKey);
		// Reports whether the key is held by any client, not only by the caller.
		return rLock.isLocked();
	}

	public String getLockAcquirer(String tableName, Long primaryKey) {
		return null;
	}

	public String getLockAcquirer(String tableName, String primaryKey) {
		return null;
	}

}
