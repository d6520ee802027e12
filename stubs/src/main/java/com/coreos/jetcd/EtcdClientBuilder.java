/*
 * Stand-in for com.coreos.jetcd.EtcdClientBuilder, the builder of the pre-release jetcd client API that
 * 005_huieryun is written against (no published version has it). Called members only; it builds an
 * io.etcd:jetcd-core client.
 */
package com.coreos.jetcd;

import io.etcd.jetcd.Client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EtcdClientBuilder {

    private String[] endpoints;

    public static EtcdClientBuilder newBuilder() {
        return new EtcdClientBuilder();
    }

    /**
     * @param endpoints e.g. "http://127.0.0.1:2379"
     */
    public EtcdClientBuilder endpoints(String... endpoints) {
        this.endpoints = endpoints;
        return this;
    }

    /**
     * The client's callbacks run on daemon threads, so that a program whose main has ended can exit.
     */
    public EtcdClient build() {
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "etcd-client");
            thread.setDaemon(true);
            return thread;
        });
        return new EtcdClient(Client.builder().endpoints(endpoints).executorService(executor).build(), executor);
    }
}
