/*
 * Stand-in for com.coreos.jetcd.op.Cmp (a transaction comparison on a key, in the pre-release jetcd client API
 * that 005_huieryun is written against). Called members only; becomes an io.etcd:jetcd-core Cmp.
 */
package com.coreos.jetcd.op;

import com.google.protobuf.ByteString;

import io.etcd.jetcd.ByteSequence;

public class Cmp {

    public enum Op {
        EQUAL, GREATER
    }

    private final io.etcd.jetcd.op.Cmp cmp;

    public Cmp(ByteString key, Op compareOp, CmpTarget target) {
        this.cmp = new io.etcd.jetcd.op.Cmp(ByteSequence.from(key), io.etcd.jetcd.op.Cmp.Op.valueOf(compareOp.name()),
                target.toEtcd());
    }

    io.etcd.jetcd.op.Cmp toEtcd() {
        return cmp;
    }
}
