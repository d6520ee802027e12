/*
 * Stand-in for com.coreos.jetcd.EtcdKV, the KV client of the pre-release jetcd client API that 005_huieryun is
 * written against (no published version has it). Called members only: put, get (key or range), delete and
 * transaction commit, each handed on to io.etcd:jetcd-core's KV; answers come back as Guava ListenableFutures,
 * as in the old API.
 */
package com.coreos.jetcd;

import com.coreos.jetcd.api.RangeResponse;
import com.coreos.jetcd.api.TxnResponse;
import com.coreos.jetcd.op.Txn;
import com.coreos.jetcd.options.GetOption;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.ByteString;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.kv.DeleteResponse;
import io.etcd.jetcd.kv.PutResponse;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class EtcdKV {

    private final KV kv;

    EtcdKV(KV kv) {
        this.kv = kv;
    }

    public ListenableFuture<PutResponse> put(ByteString key, ByteString value) {
        return listenable(kv.put(ByteSequence.from(key), ByteSequence.from(value)), Function.identity());
    }

    public ListenableFuture<RangeResponse> get(ByteString key) {
        return get(key, GetOption.DEFAULT);
    }

    public ListenableFuture<RangeResponse> get(ByteString key, GetOption option) {
        return listenable(kv.get(ByteSequence.from(key), option.toEtcd()), RangeResponse::new);
    }

    public ListenableFuture<DeleteResponse> delete(ByteString key) {
        return listenable(kv.delete(ByteSequence.from(key)), Function.identity());
    }

    public ListenableFuture<TxnResponse> commit(Txn txn) {
        return listenable(kv.txn().If(txn.getCompares()).Then(txn.getSuccess()).Else(txn.getFailure()).commit(),
                TxnResponse::new);
    }

    private static <T, R> ListenableFuture<R> listenable(CompletableFuture<T> future, Function<T, R> convert) {
        SettableFuture<R> result = SettableFuture.create();
        future.whenComplete((value, error) -> {
            if (error != null) {
                result.setException(error);
            } else {
                result.set(convert.apply(value));
            }
        });
        return result;
    }
}
