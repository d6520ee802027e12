/*
 * Parameters for creating a temporary signature: a token, a lifetime in seconds and an app id.
 */
package com.brasanor.huieryun.oss.provider.domain;

public class TempSignCreateParam {
    private String token;
    /**
     * A primitive long, so it reads 0 until a value is set.
     */
    private long durationSecond;

    private String appId;

    public String getToken() {
        return token;
    }

    public TempSignCreateParam setToken(String token) {
        this.token = token;
        return this;
    }

    public long getDurationSecond() {
        return durationSecond;
    }

    public TempSignCreateParam setDurationSecond(long durationSecond) {
        this.durationSecond = durationSecond;
        return this;
    }

    public String getAppId() {
        return appId;
    }
    /**
     * Returns void, unlike the other two setters, so it cannot take part in a chained call.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }
}
