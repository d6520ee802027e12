/*
 * Stand-in for com.coreos.jetcd.op.CmpTarget (what a transaction comparison looks at: the key's version or its
 * value, in the pre-release jetcd client API that 005_huieryun is written against). Called members only;
 * becomes an io.etcd:jetcd-core CmpTarget.
 */
package com.coreos.jetcd.op;

import com.google.protobuf.ByteString;

import io.etcd.jetcd.ByteSequence;

public class CmpTarget {

    private final io.etcd.jetcd.op.CmpTarget<?> target;

    private CmpTarget(io.etcd.jetcd.op.CmpTarget<?> target) {
        this.target = target;
    }

    public static CmpTarget version(long version) {
        return new CmpTarget(io.etcd.jetcd.op.CmpTarget.version(version));
    }

    public static CmpTarget value(ByteString value) {
        return new CmpTarget(io.etcd.jetcd.op.CmpTarget.value(ByteSequence.from(value)));
    }

    io.etcd.jetcd.op.CmpTarget<?> toEtcd() {
        return target;
    }
}
