/*
 * Carries one login event record: tenant and application identifiers, client IP, user id, name,
 * open id and type, a trench value, an auth key, a status, a remark and the time of the entry.
 * Every field has a plain getter and setter with no validation or defaults, so any field that is
 * never set stays null.
 */
package com.brasanor.huieryun.identity.dto;

import com.brasanor.vo.BaseVo;

public class LoginLogDto extends BaseVo {
    private Long tenantId;
    /**
     * appId is text while applicationId is a Long; both fields exist and are set independently of
     * each other.
     */
    private String appId;
    private Long applicationId;
    private String clientIp;
    private Long userId;
    private String userName;
    private String openId;
    private String userType;
    /**
     * trench, authKey, status and remark are free text here, and this class enforces no allowed
     * set of values for them.
     */
    private String trench;
    private String authKey;
    private String status;
    private String remark;
    /**
     * The time is kept as a String, so its format is whatever the caller of the setter supplies;
     * nothing here parses or checks it.
     */
    private String logTime;

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setTrench(String trench) {
        this.trench = trench;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public String getAppId() {
        return appId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUserType() {
        return userType;
    }

    public String getTrench() {
        return trench;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getLogTime() {
        return logTime;
    }
}
