/*
 * Package-private pair of ids that FaceVerifyResponseDto fills from the Data entry of a response
 * map through a JSON round trip.
 */
package com.brasanor.huieryun.identity.dto;

class DataInfo {
    private String queryId;
    private String bizId;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
