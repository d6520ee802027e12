/*
 * Stand-in for com.coreos.jetcd.EtcdClient of the pre-release jetcd client API that 005_huieryun is written
 * against (no published version has it). Called members only: the KV client, the watch stream stub (the old
 * client handed out the raw gRPC WatchGrpc.WatchStub) and close; all hand on to an io.etcd:jetcd-core Client.
 */
package com.coreos.jetcd;

import com.coreos.jetcd.api.Event;
import com.coreos.jetcd.api.KeyValue;
import com.coreos.jetcd.api.WatchCreateRequest;
import com.coreos.jetcd.api.WatchRequest;
import com.coreos.jetcd.api.WatchResponse;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.Watch;
import io.etcd.jetcd.options.WatchOption;
import io.etcd.jetcd.watch.WatchEvent;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class EtcdClient {

    private final Client client;

    private final ExecutorService executor;

    private final EtcdKV kvClient;

    EtcdClient(Client client, ExecutorService executor) {
        this.client = client;
        this.executor = executor;
        this.kvClient = new EtcdKV(client.getKVClient());
    }

    public EtcdKV getKVClient() {
        return kvClient;
    }

    public WatchStub getWatchStub() {
        return new WatchStub(client.getWatchClient());
    }

    public void close() {
        client.close();
        executor.shutdownNow();
    }

    /**
     * The watch stream: each create request sent on the returned request stream opens a watch on its key
     * range; the response stream gets a "created" response with the watch id, then the events of that watch.
     */
    public static class WatchStub {
        private static final AtomicLong WATCH_IDS = new AtomicLong();

        private final Watch watch;

        WatchStub(Watch watch) {
            this.watch = watch;
        }

        public StreamObserver<WatchRequest> watch(final StreamObserver<WatchResponse> responseObserver) {
            final List<Watch.Watcher> watchers = new CopyOnWriteArrayList<>();
            return new StreamObserver<WatchRequest>() {
                @Override
                public void onNext(WatchRequest request) {
                    WatchCreateRequest create = request.getCreateRequest();
                    if (create == null) {
                        return;
                    }
                    final long watchId = WATCH_IDS.incrementAndGet();
                    WatchOption.Builder option = WatchOption.newBuilder();
                    if (create.getRangeEnd() != null) {
                        option.withRange(ByteSequence.from(create.getRangeEnd()));
                    }
                    watchers.add(watch.watch(ByteSequence.from(create.getKey()), option.build(), new Watch.Listener() {
                        @Override
                        public void onNext(io.etcd.jetcd.watch.WatchResponse response) {
                            List<Event> events = new ArrayList<>();
                            for (WatchEvent event : response.getEvents()) {
                                Event.EventType type = event.getEventType() == WatchEvent.EventType.PUT
                                        ? Event.EventType.PUT : Event.EventType.DELETE;
                                events.add(new Event(type, new KeyValue(event.getKeyValue())));
                            }
                            responseObserver.onNext(new WatchResponse(watchId, false, false, events));
                        }

                        @Override
                        public void onError(Throwable t) {
                            responseObserver.onError(t);
                        }

                        @Override
                        public void onCompleted() {
                            responseObserver.onNext(new WatchResponse(watchId, false, true, new ArrayList<>()));
                        }
                    }));
                    responseObserver.onNext(new WatchResponse(watchId, true, false, new ArrayList<>()));
                }

                @Override
                public void onError(Throwable t) {
                    onCompleted();
                }

                @Override
                public void onCompleted() {
                    for (Watch.Watcher watcher : watchers) {
                        watcher.close();
                    }
                    watchers.clear();
                    responseObserver.onCompleted();
                }
            };
        }
    }
}
