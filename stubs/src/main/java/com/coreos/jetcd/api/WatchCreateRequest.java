/*
 * Stand-in for com.coreos.jetcd.api.WatchCreateRequest (the etcd request that opens a watch on a key or a key
 * range [key, rangeEnd), in the pre-release jetcd client API that 005_huieryun is written against). Called
 * members only.
 */
package com.coreos.jetcd.api;

import com.google.protobuf.ByteString;

public class WatchCreateRequest {

    private final ByteString key;
    private final ByteString rangeEnd;

    private WatchCreateRequest(ByteString key, ByteString rangeEnd) {
        this.key = key;
        this.rangeEnd = rangeEnd;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public ByteString getKey() {
        return key;
    }

    public ByteString getRangeEnd() {
        return rangeEnd;
    }

    public static class Builder {
        private ByteString key;
        private ByteString rangeEnd;

        public Builder setKey(ByteString key) {
            this.key = key;
            return this;
        }

        public Builder setRangeEnd(ByteString rangeEnd) {
            this.rangeEnd = rangeEnd;
            return this;
        }

        public WatchCreateRequest build() {
            return new WatchCreateRequest(key, rangeEnd);
        }
    }
}
