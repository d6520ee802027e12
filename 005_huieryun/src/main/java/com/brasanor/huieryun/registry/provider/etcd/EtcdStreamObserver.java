/*
 * Receives watch responses from etcd and forwards each key change to the listener that the
 * registry service returns for that key. Created and canceled responses are only logged. Every
 * other response is split into events: a PUT becomes onUpdate, and any other event type becomes
 * onDelete.
 */
package com.brasanor.huieryun.registry.provider.etcd;

import com.coreos.jetcd.api.Event;
import com.coreos.jetcd.api.WatchResponse;
import com.brasanor.huieryun.registry.api.RegistryChangeListener;

import io.grpc.stub.StreamObserver;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtcdStreamObserver implements StreamObserver<WatchResponse>   {

	private static final Logger logger = LoggerFactory.getLogger(EtcdStreamObserver.class);
	
	
	private EtcdRegistryService etcdRegistryService;
	
	
	
	public EtcdStreamObserver(EtcdRegistryService etcdRegistryService) {
		this.etcdRegistryService = etcdRegistryService;
	}



	@Override
	public void onNext(WatchResponse watchResponse) {
		if (watchResponse.getCreated() || watchResponse.getCanceled()) {
			logger.info("watch id = {}", watchResponse.getWatchId());
			
		} else {

			List<Event> listEvent = watchResponse.getEventsList();
			for (Event event : listEvent) {
				String etcdKey = EtcdKeyValue.toString(event.getKv().getKey());
				
				String group = null;
				String key;
				int index = etcdKey.indexOf(EtcdKeyValue.GROUP_KEY_SEPERATOR);
				// If the separator is at index 3, the group is the first three characters and the
				// key is the text after the one character at index 3. If there is no separator, or
				// it is at index 0, group stays null and the whole key is used.
				if (index > 0) {
					group = etcdKey.substring(0, index);
					key = etcdKey.substring(index+1);
				} else {
					key = etcdKey;
				}
				
				RegistryChangeListener registryChangeListener = etcdRegistryService.getRegistryChangeListener(group, key);
				// Events with no listener registered for their group and key are dropped without
				// logging.
				if (registryChangeListener != null) {
					if (Event.EventType.PUT == event.getType()) {
						logger.info("PUT event = {}", event.getKv());
						String value = EtcdKeyValue.toString(event.getKv().getValue());
						registryChangeListener.onUpdate(group, key, value);
					} else {
						registryChangeListener.onDelete(group, key);
					}
				}
			}		
			
		}
	}

	@Override
	public void onError(Throwable t) {
		logger.error("watch error", t);
		// Clearing the stream makes the next registerChangeListner open a new one; watches made on
		// the old stream are not recreated here.
		etcdRegistryService.watchReuqest = null;
	}

	@Override
	public void onCompleted() {
		logger.info("watch onCompleted");
	}

}
