/*
 * Carries the details of one login: tenant and application, the user's id, code, openId and type,
 * the channel and the authentication key. Each field has a plain getter and setter with no checks.
 * Fields left unset stay null.
 */
package com.brasanor.huieryun.identity.vo;

import com.brasanor.vo.BaseVo;

public class LoginVo extends BaseVo {
    /**
     * Fixed so that a serialized instance still deserializes after compatible edits to the class.
     * Changing it makes older serialized copies unreadable.
     */
    private static final long serialVersionUID = 9043841475385829612L;
    // 租户ID
    private Long tenantId;
    /**
     * appId is a String and applicationId a Long. Nothing here derives one from the other, so
     * callers must set each separately.
     */
    private String appId;
    private Long applicationId;

    // 用户ID
    private Long userId;
    // 用户名
    private String userCode;
    // 微信用户标识
    private String openId;
    // 用户类型
    private String userType;
    // 登录渠道
    private String trench;
    // 认证标识
    private String authKey;

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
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

    public Long getTenantId() {
        return tenantId;
    }

    public String getAppId() {

        return appId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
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
}
