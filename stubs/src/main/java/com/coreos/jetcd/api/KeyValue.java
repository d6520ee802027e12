/*
 * Stand-in for com.coreos.jetcd.api.KeyValue (the etcd mvccpb.KeyValue message of the pre-release jetcd client
 * API that 005_huieryun is written against). Called members only; built from an io.etcd:jetcd-core KeyValue.
 */
package com.coreos.jetcd.api;

import com.google.protobuf.ByteString;

public class KeyValue {

    private final ByteString key;
    private final ByteString value;
    private final long version;

    public KeyValue(io.etcd.jetcd.KeyValue kv) {
        this.key = ByteString.copyFrom(kv.getKey().getBytes());
        this.value = ByteString.copyFrom(kv.getValue().getBytes());
        this.version = kv.getVersion();
    }

    public ByteString getKey() {
        return key;
    }

    public ByteString getValue() {
        return value;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "key=" + key.toStringUtf8() + ", value=" + value.toStringUtf8() + ", version=" + version;
    }
}
