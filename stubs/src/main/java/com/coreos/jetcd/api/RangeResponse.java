/*
 * Stand-in for com.coreos.jetcd.api.RangeResponse (the etcd range answer of the pre-release jetcd client API
 * that 005_huieryun is written against). Called members only; built from an io.etcd:jetcd-core GetResponse.
 */
package com.coreos.jetcd.api;

import io.etcd.jetcd.kv.GetResponse;

import java.util.ArrayList;
import java.util.List;

public class RangeResponse {

    private final List<KeyValue> kvs = new ArrayList<>();

    RangeResponse() {
    }

    public RangeResponse(GetResponse response) {
        for (io.etcd.jetcd.KeyValue kv : response.getKvs()) {
            kvs.add(new KeyValue(kv));
        }
    }

    public int getKvsCount() {
        return kvs.size();
    }

    public KeyValue getKvs(int index) {
        return kvs.get(index);
    }

    @Override
    public String toString() {
        return "kvs=" + kvs;
    }
}
