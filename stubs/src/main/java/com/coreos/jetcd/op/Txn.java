/*
 * Stand-in for com.coreos.jetcd.op.Txn (an etcd transaction: if all comparisons hold, run the "then"
 * operations, else the "else" ones; in the pre-release jetcd client API that 005_huieryun is written against).
 * Called members only; EtcdKV.commit hands it on to io.etcd:jetcd-core.
 */
package com.coreos.jetcd.op;

import java.util.ArrayList;
import java.util.List;

public class Txn {

    private final io.etcd.jetcd.op.Cmp[] compares;
    private final io.etcd.jetcd.op.Op[] success;
    private final io.etcd.jetcd.op.Op[] failure;

    private Txn(Builder builder) {
        this.compares = builder.compares.toArray(new io.etcd.jetcd.op.Cmp[0]);
        this.success = builder.success.toArray(new io.etcd.jetcd.op.Op[0]);
        this.failure = builder.failure.toArray(new io.etcd.jetcd.op.Op[0]);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public io.etcd.jetcd.op.Cmp[] getCompares() {
        return compares;
    }

    public io.etcd.jetcd.op.Op[] getSuccess() {
        return success;
    }

    public io.etcd.jetcd.op.Op[] getFailure() {
        return failure;
    }

    public static class Builder {
        private final List<io.etcd.jetcd.op.Cmp> compares = new ArrayList<>();
        private final List<io.etcd.jetcd.op.Op> success = new ArrayList<>();
        private final List<io.etcd.jetcd.op.Op> failure = new ArrayList<>();

        public Builder If(Cmp... cmps) {
            for (Cmp cmp : cmps) {
                compares.add(cmp.toEtcd());
            }
            return this;
        }

        public Builder Then(Op... ops) {
            for (Op op : ops) {
                success.add(op.toEtcd());
            }
            return this;
        }

        public Builder Else(Op... ops) {
            for (Op op : ops) {
                failure.add(op.toEtcd());
            }
            return this;
        }

        public Txn build() {
            return new Txn(this);
        }
    }
}
