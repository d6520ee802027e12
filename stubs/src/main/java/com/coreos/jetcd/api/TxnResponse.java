/*
 * Stand-in for com.coreos.jetcd.api.TxnResponse (the etcd transaction answer of the pre-release jetcd client
 * API that 005_huieryun is written against). Called members only; built from an io.etcd:jetcd-core
 * TxnResponse. Its responses are the range answers of the branch that ran, then one empty range per put or
 * delete (as a protobuf ResponseOp answers getResponseRange() for another kind of operation).
 */
package com.coreos.jetcd.api;

import io.etcd.jetcd.kv.GetResponse;

import java.util.ArrayList;
import java.util.List;

public class TxnResponse {

    private final boolean succeeded;

    private final List<ResponseOp> responses = new ArrayList<>();

    public TxnResponse(io.etcd.jetcd.kv.TxnResponse response) {
        this.succeeded = response.isSucceeded();
        for (GetResponse get : response.getGetResponses()) {
            responses.add(new ResponseOp(new RangeResponse(get)));
        }
        int others = response.getPutResponses().size() + response.getDeleteResponses().size();
        for (int i = 0; i < others; i++) {
            responses.add(new ResponseOp(new RangeResponse()));
        }
    }

    public boolean getSucceeded() {
        return succeeded;
    }

    public int getResponsesCount() {
        return responses.size();
    }

    public ResponseOp getResponses(int index) {
        return responses.get(index);
    }

    @Override
    public String toString() {
        return "succeeded=" + succeeded + ", responses=" + responses;
    }

    public static class ResponseOp {
        private final RangeResponse responseRange;

        ResponseOp(RangeResponse responseRange) {
            this.responseRange = responseRange;
        }

        public RangeResponse getResponseRange() {
            return responseRange;
        }

        @Override
        public String toString() {
            return "{" + responseRange + "}";
        }
    }
}
