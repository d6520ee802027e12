/*
 * Stores, reads, lists and watches registry entries in etcd, with each key built from a group and
 * a key through EtcdKeyValue. init must run first, because it sets the group and creates the
 * client and KV client that all other methods use. Reads and writes block on the returned future
 * and wrap any failure in BusinessRuntimeException. Change listening uses one shared gRPC watch
 * stream, and its responses go to an EtcdStreamObserver. That observer clears the watchReuqest
 * field on error.
 */
package com.brasanor.huieryun.registry.provider.etcd;

import com.coreos.jetcd.EtcdClient;
import com.coreos.jetcd.EtcdClientBuilder;
import com.coreos.jetcd.EtcdKV;
import com.coreos.jetcd.api.KeyValue;
import com.coreos.jetcd.api.RangeResponse;
import com.coreos.jetcd.api.WatchCreateRequest;
import com.coreos.jetcd.api.WatchRequest;
import com.coreos.jetcd.options.GetOption;
import com.brasanor.huieryun.registry.api.AbstractRegistryService;
import com.brasanor.huieryun.registry.api.RegistryChangeListener;
import com.brasanor.huieryun.registry.vo.RegistryItemVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.CipherTextUtil;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.ByteString;

import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtcdRegistryService extends AbstractRegistryService    {
	
	private static final Logger logger = LoggerFactory.getLogger(EtcdRegistryService.class);

	/**
	 * Created in init and used to open the watch stream in registerChangeListner.
	 */
	private EtcdClient client;

	private EtcdKV kvClient;
	
	/**
	 * Holds the single watch stream shared by all registrations; it is volatile because
	 * EtcdStreamObserver sets it to null from the stream's callback thread.
	 */
	volatile StreamObserver<WatchRequest> watchReuqest;
	
	
	@Override
	public void init(String[] endpoints, String group) {
		try {
			this.group = group;
			// Any failure to build the client is logged at debug level and rethrown as
			// BusinessRuntimeException, so an unusable registry fails at startup.
			client = EtcdClientBuilder.newBuilder().endpoints(endpoints).build();
			kvClient = client.getKVClient();
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
	}
	

	@Override
	public boolean put(String group, String key, String value) {
		try {
			ByteString bsKey = EtcdKeyValue.toByteString(group, key);
			ByteString bsValue = EtcdKeyValue.toByteString(value);
			// Calling get() blocks until etcd answers, so the method returns true only after the
			// write succeeded and otherwise throws.
			kvClient.put(bsKey, bsValue).get();
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
		return true;
	}

	@Override
	public String get(String group, String key) {
		try {
			ByteString bsKey = EtcdKeyValue.toByteString(group, key);
			ListenableFuture<RangeResponse> listenableFuture = kvClient.get(bsKey);
			RangeResponse response = listenableFuture.get();
			if (response.getKvsCount() > 0) {
				// Only the first match is used; the stored value goes through
				// CipherTextUtil.decode with cipherDecodeKey before it is returned.
				String value = EtcdKeyValue.toString(response.getKvs(0).getValue()); 
				return CipherTextUtil.decode(cipherDecodeKey, value);
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
		// A missing key gives null, not an exception.
		return null;
	}
	
	@Override
	public RegistryItemVo[] getPrefix(String group, String key) {
		try {
			ByteString bsKey = EtcdKeyValue.toByteString(group, key);
			ByteString bsEndKey = EtcdKeyValue.toByteString(group, EtcdKeyValue.getEndKey(key));
			// Asks etcd for every key from bsKey up to, but not including, bsEndKey, both within
			// the same group.
			GetOption getOption = GetOption.newBuilder().withRange(bsEndKey).build();
			ListenableFuture<RangeResponse> listenableFuture = kvClient.get(bsKey, getOption);
			RangeResponse response = listenableFuture.get();
			if (response.getKvsCount() > 0) {
				RegistryItemVo[] itemVos = new RegistryItemVo[response.getKvsCount()];
				for (int i = 0; i < response.getKvsCount(); i++) {
					KeyValue kv = response.getKvs(i);
					itemVos[i] = new RegistryItemVo(EtcdKeyValue.toString(kv.getKey()), EtcdKeyValue.toString(kv.getValue()));
					// Each item also carries etcd's per-key version, which counts how often that
					// key has been modified.
					itemVos[i].setVersion(kv.getVersion());
					
				}
				return itemVos;
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new BusinessRuntimeException(e.getMessage(), e);
		}
		// An empty array is returned when nothing matches, so callers never get null here.
		return new RegistryItemVo[0];
	}


	

	@Override
	public void delete(String group, String key) {
		kvClient.delete(EtcdKeyValue.toByteString(group, key));
	}

	@Override
	public void registerChangeListner(String group, String key, RegistryChangeListener registryChangeListener) {
		// Opens the stream on the first registration, or again after onError has cleared it; later
		// calls reuse it.
		if (watchReuqest == null) {
			EtcdStreamObserver streamObserver = new EtcdStreamObserver(this);
			watchReuqest = client.getWatchStub().watch(streamObserver);
		}
		
		ByteString bsKey = EtcdKeyValue.toByteString(group, key);
		ByteString bsEndKey = EtcdKeyValue.toByteString(group, EtcdKeyValue.getEndKey(key));
		
		// Each call adds a new watch on the same stream for the key range from key to its end key.
		watchReuqest.onNext(WatchRequest.newBuilder()
		    .setCreateRequest(WatchCreateRequest.newBuilder()
		        .setKey(bsKey)
		        .setRangeEnd(bsEndKey))
		    .build());
	}




}
