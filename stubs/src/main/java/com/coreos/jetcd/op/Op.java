/*
 * Stand-in for com.coreos.jetcd.op.Op (a put, get or delete inside a transaction, in the pre-release jetcd
 * client API that 005_huieryun is written against). Called members only; becomes an io.etcd:jetcd-core Op.
 */
package com.coreos.jetcd.op;

import com.coreos.jetcd.options.DeleteOption;
import com.coreos.jetcd.options.GetOption;
import com.coreos.jetcd.options.PutOption;
import com.google.protobuf.ByteString;

import io.etcd.jetcd.ByteSequence;

public class Op {

    private final io.etcd.jetcd.op.Op op;

    private Op(io.etcd.jetcd.op.Op op) {
        this.op = op;
    }

    public static Op put(ByteString key, ByteString value, PutOption option) {
        return new Op(io.etcd.jetcd.op.Op.put(ByteSequence.from(key), ByteSequence.from(value), option.toEtcd()));
    }

    public static Op get(ByteString key, GetOption option) {
        return new Op(io.etcd.jetcd.op.Op.get(ByteSequence.from(key), option.toEtcd()));
    }

    public static Op delete(ByteString key, DeleteOption option) {
        return new Op(io.etcd.jetcd.op.Op.delete(ByteSequence.from(key), option.toEtcd()));
    }

    io.etcd.jetcd.op.Op toEtcd() {
        return op;
    }
}
