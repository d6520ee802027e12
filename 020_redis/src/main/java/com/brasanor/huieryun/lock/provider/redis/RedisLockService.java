/*
 * Provides distributed locks on Redis through Redisson, with fair locks, read/write locks and a
 * bitmap-based lock over many integer ids at once. init must run first: it loads a per-mode YAML
 * config from the classpath, overlays endpoints, password, pool sizes and ping interval from the
 * registry object, and creates the shared RedissonClient that every other method uses. Lock calls
 * return a Mutex carrying the Redis key, and the matching unlock method rebuilds the same Redisson
 * object from that key. Multi-id locking keeps a Base64-encoded RoaringBitmap in one string bucket
 * and changes it with compare-and-set.
 */
package com.brasanor.huieryun.lock.provider.redis;

import com.brasanor.huieryun.lock.api.AbstractLockService;
import com.brasanor.huieryun.lock.api.Mutex;
import com.brasanor.huieryun.lock.enums.WorkModel;
import com.brasanor.huieryun.lock.vo.LockRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.redisson.Redisson;
import org.redisson.api.RBucket;
import org.redisson.api.RLock;
import org.redisson.api.RReadWriteLock;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.MasterSlaveServersConfig;
import org.redisson.config.RedissonConfigHelper;
import org.redisson.config.ReplicatedServersConfig;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.roaringbitmap.RoaringBitmap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Redisson锁
 * 
 */

public class RedisLockService extends AbstractLockService {

	private final static Logger logger=LoggerFactory.getLogger(RedisLockService.class);
	
	/**
	 * Stays null until init runs, so calling any lock method before init fails.
	 */
	private RedissonClient redisson;

	@Override
	public void init(final LockRegistryVo lockVo) {
		super.init(lockVo);
		WorkModel workModel = WorkModel.getWorkModelByName(lockVo.getWorkModel());
		if (workModel == null) {
			throw new IllegalArgumentException("分布式锁设置模式错误！");
		}
		// The file name comes from the mode's name in lower case; a model named SINGLE would read
		// /config/redisson-single-server-config.yaml.
		String configFilePath = "/config/redisson-" + workModel.getName().toLowerCase() + "-server-config.yaml";
		Config config = getRedissonCustomConfigFromYamlFile(configFilePath);
		switch (workModel) {
			case SINGLE:
				SingleServerConfig singleServerConfig = RedissonConfigHelper.getSingleServerConfig(config);
				singleServerConfig.setConnectionMinimumIdleSize(lockVo.getMasterConnectionMinimumIdleSize());
				// Single-server mode uses only the first endpoint and ignores the rest of the
				// array.
				singleServerConfig.setAddress(lockVo.getEndpoints()[0]);
				// A blank or null password leaves whatever password the YAML file set.
				if (StringUtils.isNotBlank(lockVo.getPasswd())) {
					singleServerConfig.setPassword(lockVo.getPasswd());
				}
				singleServerConfig.setPingConnectionInterval(lockVo.getPingConnectionInterval());
				break;
			case SENTINE:
				SentinelServersConfig sentinelServersConfig = RedissonConfigHelper.getSentinelServersConfig(config);
				sentinelServersConfig.setMasterConnectionMinimumIdleSize(lockVo.getMasterConnectionMinimumIdleSize());
				sentinelServersConfig.setSlaveConnectionMinimumIdleSize(lockVo.getSlaveConnectionMinimumIdleSize());
				sentinelServersConfig.addSentinelAddress(lockVo.getEndpoints());
				sentinelServersConfig.setMasterName(lockVo.getMasterName());
				if (StringUtils.isNotBlank(lockVo.getPasswd())) {
					sentinelServersConfig.setPassword(lockVo.getPasswd());
				}
				sentinelServersConfig.setPingConnectionInterval(lockVo.getPingConnectionInterval());
				break;
			case CLUSTER:
				ClusterServersConfig clusterServersConfig = RedissonConfigHelper.getClusterServersConfig(config);
				clusterServersConfig.setMasterConnectionMinimumIdleSize(lockVo.getMasterConnectionMinimumIdleSize());
				clusterServersConfig.setSlaveConnectionMinimumIdleSize(lockVo.getSlaveConnectionMinimumIdleSize());
				clusterServersConfig.addNodeAddress(lockVo.getEndpoints());
				if (StringUtils.isNotBlank(lockVo.getPasswd())) {
					clusterServersConfig.setPassword(lockVo.getPasswd());
				}
				clusterServersConfig.setPingConnectionInterval(lockVo.getPingConnectionInterval());
				break;
			case MASTERSLAVE:
				MasterSlaveServersConfig masterSlaveServersConfig = RedissonConfigHelper.getMasterSlaveServersConfig(config);
				masterSlaveServersConfig.setMasterConnectionMinimumIdleSize(lockVo.getMasterConnectionMinimumIdleSize());
				masterSlaveServersConfig.setSlaveConnectionMinimumIdleSize(lockVo.getSlaveConnectionMinimumIdleSize());
				// The first endpoint is the master and the rest are slaves, so endpoints [a, b, c]
				// give master a and slaves b and c, while a single endpoint adds no slaves.
				String master = lockVo.getEndpoints()[0];
				masterSlaveServersConfig.setMasterAddress(master);
				if (lockVo.getEndpoints().length > 1) {
					String[] slaves = Arrays.copyOfRange(lockVo.getEndpoints(), 1, lockVo.getEndpoints().length);
					masterSlaveServersConfig.addSlaveAddress(slaves);
				}
				if (StringUtils.isNotBlank(lockVo.getPasswd())) {
					masterSlaveServersConfig.setPassword(lockVo.getPasswd());
				}
				masterSlaveServersConfig.setPingConnectionInterval(lockVo.getPingConnectionInterval());
				break;
			case REPLICATED:
				ReplicatedServersConfig replicatedServersConfig = RedissonConfigHelper.getReplicatedServersConfig(config);
				replicatedServersConfig.addNodeAddress(lockVo.getEndpoints());
				replicatedServersConfig.setMasterConnectionMinimumIdleSize(lockVo.getMasterConnectionMinimumIdleSize());
				replicatedServersConfig.setSlaveConnectionMinimumIdleSize(lockVo.getSlaveConnectionMinimumIdleSize());
				if (StringUtils.isNotBlank(lockVo.getPasswd())) {
					replicatedServersConfig.setPassword(lockVo.getPasswd());
				}
				replicatedServersConfig.setPingConnectionInterval(lockVo.getPingConnectionInterval());
				break;
			default:
				break;
		}
		// Created only after the mode-specific overrides, so the client sees the merged YAML and
		// registry settings.
		redisson = Redisson.create(config);
	}

	protected Config getRedissonCustomConfigFromYamlFile(String configFilePath) {
		// Spring's ClassPathResource drops the leading slash when resolving against the class
		// loader, so the path is looked up from the classpath root.
		Resource fileResource = new ClassPathResource(configFilePath, RedisLockService.class.getClassLoader());
		try {
			return Config.fromYAML(fileResource.getInputStream());
		} catch (IOException e) {
			logger.error("读取Redssion配置文件出错！文件路径：{}", configFilePath, e);
			// A missing or unreadable config file stops init with an unchecked exception before
			// any client exists.
			throw new BusinessRuntimeException("读取Redssion配置文件出错！文件路径：" + configFilePath, e);
		}
	}

	public Mutex lock(final String tableName, final String primaryKey, final int waitTimeout, final int leaseTime,
			final TimeUnit timeUnit) {
		RLock rLock = getFairLock(tableName, primaryKey);
		return this.lock(rLock, waitTimeout, leaseTime, timeUnit);
	}

	public Mutex lock(RLock rLock, final int waitTimeout, final int leaseTime, final TimeUnit timeUnit) {
		// The Mutex keeps the Redisson lock name as its key, which the unlock methods later use to
		// look the lock up again.
		Mutex mutex = new Mutex(rLock.getName());
		boolean res = false;
		try {
			// Waits up to waitTimeout for the lock and, once it is held, Redisson releases it by
			// itself after leaseTime; interruption or Redis errors are wrapped.
			res = rLock.tryLock(waitTimeout, leaseTime, timeUnit);
		} catch (Exception e) {
			throw new BusinessRuntimeException("获取分布式锁失败", e);
		}
		// A timeout throws instead of returning null, so callers only ever receive a Mutex for a
		// lock they hold.
		if (!res) {
			throw new BusinessRuntimeException("获取分布式锁失败");
		}
		return mutex;
	}

	public Mutex readLock(String tableName, String primaryKey, final int waitTimeout, final int leaseTime, final TimeUnit timeUnit) {
		return this.lock(this.getReadLock(tableName, primaryKey), waitTimeout, leaseTime, timeUnit);
	}

	public Mutex writeLock(String tableName, String primaryKey, final int waitTimeout, final int leaseTime, final TimeUnit timeUnit) {
		return this.lock(this.getWriteLock(tableName, primaryKey), waitTimeout, leaseTime, timeUnit);
	}

	private RLock getFairLock(final String tableName, final String primaryKey) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		return redisson.getFairLock(lockKey);
	}

	private RLock getReadLock(final String tableName, final String primaryKey) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		RReadWriteLock readWriteLock = redisson.getReadWriteLock(lockKey);
		return readWriteLock.readLock();
	}

	private RLock getWriteLock(final String tableName, final String primaryKey) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		RReadWriteLock readWriteLock = redisson.getReadWriteLock(lockKey);
		RLock rLock = readWriteLock.writeLock();
		return rLock;
	}

	public boolean unlock(final Mutex mutex) {
		// A null mutex counts as nothing to release and reports success.
		if (null == mutex) {
			return true;
		}
		try {
			RLock rLock = redisson.getFairLock(mutex.getLockKey());
			// Redisson throws when the calling thread does not hold this lock; that and any Redis
			// error are logged and turned into false.
			rLock.unlock();
			return true;
		} catch (Exception e) {
			logger.error("解锁失败！", e);
			return false;
		}
	}

	public boolean unlockRead(final Mutex mutex) {
		if (null == mutex) {
			return true;
		}
		try {
			RReadWriteLock readWriteLock = redisson.getReadWriteLock(mutex.getLockKey());
			RLock rLock = readWriteLock.readLock();
			rLock.unlock();
			return true;
		} catch (Exception e) {
			logger.error("解锁失败！", e);
			return false;
		}
	}

	public boolean unlockWrite(final Mutex mutex) {
		if (null == mutex) {
			return true;
		}
		try {
			RReadWriteLock readWriteLock = redisson.getReadWriteLock(mutex.getLockKey());
			RLock rLock = readWriteLock.writeLock();
			rLock.unlock();
			return true;
		} catch (Exception e) {
			logger.error("解锁失败！", e);
			return false;
		}
	}

	public boolean isLocked(final String tableName, final Long primaryKey) {
		return this.isLocked(tableName, String.valueOf(primaryKey));
	}

	public boolean isLocked(final String tableName, final String primaryKey) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		// Checks the fair lock first and falls back to the read and write locks under the same
		// key, so a key held in any of the three ways reports true.
		RLock rLock = redisson.getFairLock(lockKey);
		boolean isLocked = rLock.isLocked();
		if (!isLocked) {
			RReadWriteLock readWriteLock = redisson.getReadWriteLock(lockKey);
			if(null != readWriteLock){
				logger.debug("locked by readWriteLock");
				isLocked = readWriteLock.readLock().isLocked() ||  readWriteLock.writeLock().isLocked();
			}
		}
		return isLocked;
	}

	private String convert2String(RoaringBitmap rbp) {
		// The exact serialized size sizes the buffer, so array() returns only bitmap bytes with no
		// unused tail.
		int roaringMapSize = rbp.serializedSizeInBytes();
		ByteBuffer buffer = ByteBuffer.allocate(roaringMapSize);
		rbp.serialize(buffer);
		byte[] bitmapData = buffer.array();
		// Base64 turns the binary bitmap into text because the bucket is stored through a string
		// codec.
		String encodeString = Base64.getEncoder().encodeToString(bitmapData);
		logger.info("bitmapData size " + bitmapData.length);
		logger.info("encode len " + encodeString.length());

		return encodeString;

	}

	private RoaringBitmap parseBitmap(String encodedString) throws IOException {
		RoaringBitmap drr = new RoaringBitmap();
		// A null value means the bucket has no entry yet, which is read as an empty bitmap, so
		// nothing is locked.
		if (encodedString != null) {
			byte[] decode = Base64.getDecoder().decode(encodedString);
			drr.deserialize(new DataInputStream(new ByteArrayInputStream(decode)));
		}
		return drr;
	}

	private RBucket<String> getBucket(String key) {
		// The UTF-8 string codec keeps the stored value as plain text, so compare-and-set compares
		// the exact Base64 strings.
		RBucket<String> bucket = redisson.getBucket(key, new StringCodec("utf-8"));
		return bucket;
	}

	public Mutex multiLock(String key, int[] bitmapIds) {
		// Every call with the same key shares one bucket whose bitmap is the union of all ids held
		// at that moment.
		String lockKey = Mutex.buildLockKey(key, "multi");
		RBucket<String> bucket = getBucket(lockKey);

		String strCurrentBitmap = bucket.get();

		try {
			RoaringBitmap lockBitmap = parseBitmap(strCurrentBitmap);

			RoaringBitmap tryBitmap = new RoaringBitmap();
			tryBitmap.add(bitmapIds);
			// 1、如果现在的锁位图与tryBitmap没有重合，说明可以上锁
			RoaringBitmap rr = RoaringBitmap.and(tryBitmap, lockBitmap);
			// Any shared id blocks the whole request: with {1,2,3} held, trying {3,4} gives
			// intersection {3}, cardinality 1, and ends in the exception below, while trying {4,5}
			// gives 0 and proceeds.
			long card = rr.getLongCardinality();
			if (!(card == 0)) {
				logger.info("***card " + card);
			} else {
				// 2、如果可以上锁，就把这次锁的id全部放到锁位图里去，并设置到redisson
				lockBitmap.or(tryBitmap);
				// Compare-and-set succeeds only if the bucket still holds the string read above;
				// if another caller changed it in between, there is a single attempt and no retry,
				// and the exception at the end is thrown.
				boolean setted = bucket.compareAndSet(strCurrentBitmap, convert2String(lockBitmap));
				if (setted) {
					return new Mutex(lockKey);
				}
			}

		} catch (IOException e) {
			throw new BusinessRuntimeException("获取分布式锁失败", e);
		}
		// Reached both when ids overlap and when the compare-and-set loses, so failure to lock is
		// always reported by an exception.
		throw new BusinessRuntimeException("获取分布式锁失败");
	}

	public boolean unlockMulti(Mutex mutex, int[] bitmapIds) {
		RBucket<String> bucket = getBucket(mutex.getLockKey());
		String strCurrentBitmap = bucket.get();

		try {
			RoaringBitmap tryBitmap = new RoaringBitmap();
			tryBitmap.add(bitmapIds);
			boolean setted;
			// Retries with a fresh read until compare-and-set succeeds, so ids that other callers
			// added or removed meanwhile are kept and only these ids are cleared.
			do {
				RoaringBitmap lockBitmap = parseBitmap(strCurrentBitmap);
				// Removing ids that are not in the bitmap changes nothing, so releasing the same
				// ids twice still succeeds.
				lockBitmap.andNot(tryBitmap);
				logger.info("***unlock" + lockBitmap.getLongCardinality());
				setted = bucket.compareAndSet(strCurrentBitmap, convert2String(lockBitmap));
				if (!setted) {
					strCurrentBitmap = bucket.get();
				}
			} while (!setted);
			return true;
		} catch (IOException e) {
			logger.error("解锁失败！", e);
			return false;
		}

	}

	public void shutdown() {
		// The null check lets shutdown run even if init never created a client.
		if (null != redisson) {
			redisson.shutdown();
		}
	}

	public String getLockAcquirer(final String tableName, final Long primaryKey) {
		// Both overloads always throw, so the lock holder cannot be queried through this provider.
		throw new BusinessRuntimeException("暂不支持该方法");
	}

	public String getLockAcquirer(final String tableName, final String primaryKey) {
		throw new BusinessRuntimeException("暂不支持该方法");
	}
}
