/*
 * Implements row-level locks on etcd: each lock is one key built from a table name and primary
 * key, and its value records who acquired it. init must run first, since it builds the client and
 * the KV handle that every other method shares, and shutdown closes that client. Locking, checking
 * and unlocking each commit one compare-and-act transaction and block on its future, so the check
 * and the write happen atomically on the server. Failures while committing surface as
 * BusinessRuntimeException, and the timed and lease variants are not supported.
 */
package com.brasanor.huieryun.lock.provider.etcd;

import com.coreos.jetcd.EtcdClient;
import com.coreos.jetcd.EtcdClientBuilder;
import com.coreos.jetcd.EtcdKV;
import com.coreos.jetcd.api.TxnResponse;
import com.coreos.jetcd.op.Cmp;
import com.coreos.jetcd.op.CmpTarget;
import com.coreos.jetcd.op.Op;
import com.coreos.jetcd.op.Txn;
import com.coreos.jetcd.options.DeleteOption;
import com.coreos.jetcd.options.GetOption;
import com.coreos.jetcd.options.PutOption;
import com.brasanor.huieryun.lock.api.AbstractLockService;
import com.brasanor.huieryun.lock.api.Mutex;
import com.brasanor.huieryun.lock.vo.LockRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.ByteString;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtcdLockService extends AbstractLockService   {

	private static final Logger logger = LoggerFactory.getLogger(EtcdLockService.class);
	
	static final Charset STR_CHARSET = Charset.forName("UTF-8");

	private EtcdClient client;

	private EtcdKV kvClient;
	
	@Override
	public void init(LockRegistryVo lockVo) {
		super.init(lockVo);
		try {
			// The KV handle comes from this client, so the two assignments must stay in this
			// order; if building fails, neither field is assigned and the exception is rethrown.
			client = EtcdClientBuilder.newBuilder().endpoints(lockVo.getEndpoints()).build();
			kvClient = client.getKVClient();
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
	}
	
	private static ByteString convert(String key) {
		return ByteString.copyFrom(key, STR_CHARSET);
	}
	
	/**
	 * 锁定主键，返回锁对象key
	 */
	@Override
	public Mutex lock(String tableName, Long primaryKey) {
		// String.valueOf makes 42L and "42" map to the same lock key, so both overloads contend
		// for one lock.
		return lock(tableName, String.valueOf(primaryKey));
	}
	
	/**
	 * 锁定主键，返回锁对象key
	 */
	@Override
	public Mutex lock(String tableName, String primaryKey) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		Mutex mutex = new Mutex(lockKey);
		
		ByteString keyByteString = convert(mutex.getLockKey());
		// only write the key if it does not exist yet (version 0)
		Cmp cmp = new Cmp(keyByteString, Cmp.Op.EQUAL, CmpTarget.version(0));

		// The stored value is the mutex's acquirer, which unlock later compares before deleting.
		Op opPut = Op.put(keyByteString, convert(mutex.getLockAcquirer()), PutOption.DEFAULT);
		Op opFailure = Op.get(keyByteString, GetOption.DEFAULT);
		Txn txn = Txn.newBuilder().If(cmp).Then(opPut).Else(opFailure).build();

		ListenableFuture<TxnResponse> listenableFuture = kvClient.commit(txn);
		try {
			TxnResponse response = listenableFuture.get();
			logger.debug(response.toString());
			// A failed compare means the key already exists: with two racing callers, the first
			// sees version 0 and writes, the second sees version 1 and gets null, so callers must
			// check for null.
			if (!response.getSucceeded()) {
				mutex = null;
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
		return mutex;
	}
	
	/**
	 * 锁定主键
	 */
	@Override
	public Mutex lock(String tableName, Long primaryKey, int waitTimeout) {
		throw new BusinessRuntimeException("暂不支持该方法");
	}

	/**
	 * 锁定主键
	 */
	@Override
	public Mutex lock(String tableName, String primaryKey, int waitTimeout) {
		throw new BusinessRuntimeException("暂不支持该方法");
	}

	@Override
	public Mutex lock(String tableName, String primaryKey, int waitTimeout, int leaseTime, TimeUnit timeUnit) {
		// Unlike the other unsupported variants this returns null, which callers cannot tell apart
		// from a lock held by someone else.
		logger.warn("暂不支持该方法，tableName={},primaryKey={},waitTimeout={},leaseTime={},timeUnit={}", tableName, primaryKey, waitTimeout, leaseTime, timeUnit);
		return null;
	}
	
	@Override
	public boolean isLocked(String tableName, Long primaryKey) {
		return getLockAcquirer(tableName, primaryKey) != null;
	}
	
	@Override
	public boolean isLocked(String tableName, String primaryKey) {
		return getLockAcquirer(tableName, primaryKey) != null;
	}
	
	@Override
	public String getLockAcquirer(String tableName, Long primaryKey) {
		return getLockAcquirer(tableName, String.valueOf(primaryKey));
	}

	@Override
	public String getLockAcquirer(String tableName, String primaryKey) {
		String lockKey = Mutex.buildLockKey(tableName, primaryKey);
		Mutex mutex = new Mutex(lockKey);
		
		ByteString keyByteString = convert(mutex.getLockKey());
		// Both branches read the key, so the succeeded flag alone tells whether it exists (version
		// above 0).
		Cmp cmp = new Cmp(keyByteString, Cmp.Op.GREATER, CmpTarget.version(0));

		Op op = Op.get(keyByteString, GetOption.DEFAULT);
		Txn txn = Txn.newBuilder().If(cmp).Then(op).Else(op).build();

		ListenableFuture<TxnResponse> listenableFuture = kvClient.commit(txn);

		try {
			TxnResponse response = listenableFuture.get();
			logger.debug(response.toString());
			if (!response.getSucceeded()) {
				return null;
			}
			return parseLockAcquirer(response);
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public boolean unlock(Mutex mutex) {
		// A null mutex, as returned by a failed lock, counts as already released.
		if (mutex == null) return true;
		
		boolean unlocked = false;
		ByteString keyByteString = convert(mutex.getLockKey());
		// Deleting only when the stored value equals this mutex's acquirer keeps one holder from
		// releasing a lock another holder wrote; in that case the transaction fails and false is
		// returned.
		Cmp cmp = new Cmp(keyByteString, Cmp.Op.EQUAL, CmpTarget.value(convert(mutex.getLockAcquirer())));

		Op opDelete = Op.delete(keyByteString, DeleteOption.DEFAULT);
		Op opFailure = Op.get(keyByteString, GetOption.DEFAULT);
		Txn txn = Txn.newBuilder().If(cmp).Then(opDelete).Else(opFailure).build();

		ListenableFuture<TxnResponse> listenableFuture = kvClient.commit(txn);

		try {
			TxnResponse response = listenableFuture.get();
			logger.debug(response.toString());
			if (response.getSucceeded()) {
				unlocked = true;
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
		return unlocked;
	}
	
	
	
	/**
	 * Returns the UTF-8 value of the first key-value in the first range result; getLockAcquirer
	 * calls it only after the existence check succeeded, so a key-value is present.
	 */
	private String parseLockAcquirer(TxnResponse response) {
		int responsesCount = response.getResponsesCount();
		for (int i = 0; i < responsesCount; i++) {
			ByteString acquirer = response.getResponses(i).getResponseRange().getKvs(0).getValue();
			if (acquirer != null) {
				return acquirer.toString(STR_CHARSET);
			}
		}
		return null;
	}
	
	@Override
	public void shutdown() {
		// Every other method uses this client, so none of them can run after it is closed.
		client.close();
	}

}
