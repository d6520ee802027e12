package com.brasanor.huieryun.lock.api;

import com.brasanor.lang.BusinessRuntimeException;

import java.util.concurrent.TimeUnit;

/**
 * 分布式锁服务接口
 *
 */
public interface ILockService {
	/**
	 * The factory lower-cases the configured provider before comparing, so configuration may use
	 * any case.
	 */
	public static final String LOCKSERVICE_REDIS = "redis";
	public static final String LOCKSERVICE_ETCD = "etcd";

	/**
	 * 租约时间
	 *
	 * @return
	 */
	public int getMaxKeepTimeout();

	/**
	 * 锁等待超时
	 *
	 * @return
	 */
	public int getMaxWaitTimeout();

	/**
	 * 获取互斥锁
	 *
	 * @param tableName  表名
	 * @param primaryKey 数据主键
	 * @return
	 */
	default Mutex lock(String tableName, Long primaryKey) {
		// String.valueOf turns a null Long into the text "null", so a null key locks a real key
		// instead of failing.
		return lock(tableName, String.valueOf(primaryKey), getMaxWaitTimeout());
	}

	/**
	 * 获取互斥锁
	 *
	 * @param tableName  表名
	 * @param primaryKey 数据主键
	 * @return
	 */
	default Mutex lock(String tableName, String primaryKey) {
		return lock(tableName, primaryKey, getMaxWaitTimeout());
	}


	/**
	 * 获取互斥锁
	 *
	 * @param tableName  表名
	 * @param primaryKey 数据主键
	 * @param waitTimeout
	 * @return
	 */
	default Mutex lock(final String tableName, final Long primaryKey, final int waitTimeout) {
		return lock(tableName, String.valueOf(primaryKey), waitTimeout);
	}

	/**
	 * 获取互斥锁
	 *
	 * @param tableName  表名
	 * @param primaryKey 数据主键
	 * @param waitTimeout
	 * @return
	 */
	default Mutex lock(final String tableName, final String primaryKey, final int waitTimeout) {
		// Every shorter lock overload ends here. The lease defaults to the configured lease time,
		// and all times count as seconds.
		return lock(tableName, primaryKey, waitTimeout, this.getMaxKeepTimeout(), TimeUnit.SECONDS);
	}

	/**
	 * 获取锁
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	default Mutex lock(String tableName, String primaryKey, int waitTimeout, int leaseTime, TimeUnit timeUnit) {
		// Providers with plain locks must override this. Otherwise it always throws, and so do all
		// the shorter lock overloads.
		throw new BusinessRuntimeException("ETCD类型不支持该方法");
	}
	
	/**
	 * 获取读锁
	 * @param tableName 表名
	 * @param primaryKey 数据主键
	 * @return
	 */
	default Mutex readLock(String tableName, Long primaryKey) {
		return readLock(tableName, String.valueOf(primaryKey));
	}
	
	/**
	 * 获取读锁
	 * @param tableName 表名
	 * @param primaryKey 数据主键
	 * @return
	 */
	default Mutex readLock(String tableName, String primaryKey) {
		return readLock(tableName, primaryKey, getMaxWaitTimeout());
	}
	
	
	/**
	 * 获取读锁
	 * @param tableName 表名
	 * @param primaryKey 数据主键
	 * @param waitTimeout
	 * @return
	 */
	default Mutex readLock(final String tableName, final Long primaryKey, final int waitTimeout) {
		return readLock(tableName, String.valueOf(primaryKey), waitTimeout);
	}

	/**
	 * 获取读锁
	 * @param tableName 表名
	 * @param primaryKey 数据主键
	 * @param waitTimeout
	 * @return
	 */
	default Mutex readLock(final String tableName, final String primaryKey, final int waitTimeout) {
		// Read overloads also end here, with the configured lease time in seconds.
		return readLock(tableName, primaryKey, waitTimeout, this.getMaxKeepTimeout(), TimeUnit.SECONDS);
	}
	
	/**
	 * read lock
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	default Mutex readLock(String tableName, String primaryKey, final int waitTimeout, final int leaseTime, final TimeUnit timeUnit) {
		// Without an override, every readLock overload throws UnsupportedOperationException rather
		// than the business exception used elsewhere.
		throw new UnsupportedOperationException();
	}

	/**
	 * write lock
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	default Mutex writeLock(String tableName, Long primaryKey) {
		return writeLock(tableName, String.valueOf(primaryKey));
	}

	/**
	 * write lock
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	default Mutex writeLock(String tableName, String primaryKey) {
		return writeLock(tableName, primaryKey, getMaxWaitTimeout());
	}
	
	/**
	 * write lock
	 *
	 * @param tableName
	 * @param primaryKey
	 * @param waitTimeout
	 * @return
	 */
	default Mutex writeLock(final String tableName, final Long primaryKey, final int waitTimeout) {
		return writeLock(tableName, String.valueOf(primaryKey), waitTimeout);
	}

	/**
	 * write lock
	 *
	 * @param tableName
	 * @param primaryKey
	 * @param waitTimeout
	 * @return
	 */
	default Mutex writeLock(final String tableName, final String primaryKey, final int waitTimeout) {
		// Write overloads end here, with the configured lease time in seconds.
		return writeLock(tableName, primaryKey, waitTimeout, this.getMaxKeepTimeout(), TimeUnit.SECONDS);
	}
	
	
	/**
	 * write lock
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	default Mutex writeLock(String tableName, String primaryKey, final int waitTimeout, final int leaseTime, final TimeUnit timeUnit) {
		// Without an override, every writeLock overload throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * 解除锁
	 *
	 * @param mutex 互斥锁信息
	 * @return
	 */
	boolean unlock(Mutex mutex);
	
	/**
	 * 解除锁
	 *
	 * @param mutex 互斥锁信息
	 * @return
	 */
	default boolean unlockRead(final Mutex mutex) {
		// The default always throws, so only providers that override it can release read locks.
		throw new BusinessRuntimeException("ETCD类型不支持该方法");
	}
	
	/**
	 * 解除锁
	 *
	 * @param mutex 互斥锁信息
	 * @return
	 */
	default boolean unlockWrite(final Mutex mutex) {
		// The default always throws, so only providers that override it can release write locks.
		throw new BusinessRuntimeException("ETCD类型不支持该方法");
	}

	/**
	 * 检查是否已经加锁
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	boolean isLocked(String tableName, Long primaryKey);
	
	/**
	 * 检查是否已经加锁
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	boolean isLocked(String tableName, String primaryKey);
	
	/**
	 * 获取锁持有者
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	default String getLockAcquirer(String tableName, Long primaryKey) {
		// Holder lookup is optional per provider. Both overloads throw unless overridden.
		throw new BusinessRuntimeException("Redisson类型不支持该方法");
	}
	
	/**
	 * 获取锁持有者
	 *
	 * @param tableName
	 * @param primaryKey
	 * @return
	 */
	default String getLockAcquirer(String tableName, String primaryKey) {
		throw new BusinessRuntimeException("Redisson类型不支持该方法");
	}
	
	/**
	 * The default always throws. A provider using multiLock needs unlockMulti overridden as well.
	 */
	default Mutex multiLock(String key, int[] bitmapIds) {
		throw new BusinessRuntimeException("ETCD类型不支持该方法");
	}
	
	default boolean unlockMulti(final Mutex mutex, int[] bitmapIds) {
		throw new BusinessRuntimeException("ETCD类型不支持该方法");
	}
	
	void shutdown();
}
