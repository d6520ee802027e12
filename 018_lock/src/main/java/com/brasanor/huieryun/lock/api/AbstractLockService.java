/*
 * Holds the registry VO and profile that LockServiceFactory sets after construction; both timeout
 * getters read the VO, so init must run before either is called.
 */
package com.brasanor.huieryun.lock.api;

import com.brasanor.huieryun.lock.vo.LockRegistryVo;

public abstract class AbstractLockService implements ILockService {
	protected LockRegistryVo lockVo;
	protected String profile;
	
	public void init(LockRegistryVo lockVo) {
		this.lockVo = lockVo;
	}
	
	public void initProfile(String profile) {
		this.profile = profile;
	}
	
	@Override
	public int getMaxKeepTimeout() {
		// The default lock, readLock and writeLock overloads in ILockService pass this value as
		// the lease time in seconds.
		return this.lockVo.getLeaseTime();
	}
	
	@Override
	public int getMaxWaitTimeout() {
		return this.lockVo.getWaitTimeout();
	}
}
