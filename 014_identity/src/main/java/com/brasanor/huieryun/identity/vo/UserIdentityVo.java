/*
 * Holds the identity resolved for a user: user id and code, tenant, application and a flag, plus
 * free-form code and msg strings. It offers plain accessors and a toString that prints every
 * field.
 */
package com.brasanor.huieryun.identity.vo;

import com.brasanor.vo.BaseVo;

public class UserIdentityVo extends BaseVo {
    /**
     * Fixed version id, so serialized instances stay readable only while it is unchanged.
     */
    private static final long serialVersionUID = 743702417457991182L;
    private Long userId;
    private String userCode;
    private Long tenantId;
    private Long applicationId;
    /**
     * A Long, so it can be null. Callers unboxing it to long must check for null first.
     */
    private Long userFlag;
    private String code;
    private String msg;

    /**
     * No-arg constructor. Every field starts null until its setter is called.
     */
    public UserIdentityVo() {
    }

    @Override
    public String toString() {
        return "UserIdentityVo{" +
                "userId=" + userId +
                ", userCode='" + userCode + '\'' +
                ", tenantId=" + tenantId +
                ", applicationId=" + applicationId +
                ", userFlag=" + userFlag +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setApplicationId(Long applicationId){this.applicationId = applicationId; }

    public void setUserFlag(Long userFlag) {
        this.userFlag = userFlag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public Long getUserFlag() {
        return userFlag;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
