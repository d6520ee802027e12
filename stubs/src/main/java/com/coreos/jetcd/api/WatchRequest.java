/*
 * Stand-in for com.coreos.jetcd.api.WatchRequest (the etcd watch stream request of the pre-release jetcd client
 * API that 005_huieryun is written against). Called members only: a request that creates a watch.
 */
package com.coreos.jetcd.api;

public class WatchRequest {

    private final WatchCreateRequest createRequest;

    private WatchRequest(WatchCreateRequest createRequest) {
        this.createRequest = createRequest;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public WatchCreateRequest getCreateRequest() {
        return createRequest;
    }

    public static class Builder {
        private WatchCreateRequest createRequest;

        public Builder setCreateRequest(WatchCreateRequest.Builder createRequest) {
            this.createRequest = createRequest.build();
            return this;
        }

        public WatchRequest build() {
            return new WatchRequest(createRequest);
        }
    }
}
