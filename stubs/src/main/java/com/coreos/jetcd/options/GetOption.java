/*
 * Stand-in for com.coreos.jetcd.options.GetOption (options of an etcd get: the end of a key range, in the
 * pre-release jetcd client API that 005_huieryun is written against). Called members only; becomes an
 * io.etcd:jetcd-core GetOption.
 */
package com.coreos.jetcd.options;

import com.google.protobuf.ByteString;

import io.etcd.jetcd.ByteSequence;

public class GetOption {

    public static final GetOption DEFAULT = newBuilder().build();

    private final ByteString endKey;

    private GetOption(ByteString endKey) {
        this.endKey = endKey;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public io.etcd.jetcd.options.GetOption toEtcd() {
        io.etcd.jetcd.options.GetOption.Builder builder = io.etcd.jetcd.options.GetOption.newBuilder();
        if (endKey != null) {
            builder.withRange(ByteSequence.from(endKey));
        }
        return builder.build();
    }

    public static class Builder {
        private ByteString endKey;

        public Builder withRange(ByteString endKey) {
            this.endKey = endKey;
            return this;
        }

        public GetOption build() {
            return new GetOption(endKey);
        }
    }
}
