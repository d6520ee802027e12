/*
 * Maps one row of the au_app_secret table: the owning application id, a key code, an external app
 * id and secret, a thirdparyType number, a status and a remark. Each @Column gives no explicit
 * name, so the persistence provider derives the column names from the field names under its own
 * naming rules.
 */
package com.brasanor.huieryun.identity.eo;

import com.brasanor.eo.BaseEo;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "au_app_secret")
public class AppSecretEo extends BaseEo {

    private static final long serialVersionUID = 2659951690190318694L;

    /**
     * Stored as a String here, unlike the Long applicationId in LoginLogDto, so comparing the two
     * needs a conversion.
     */
    @Column
    private String applicationId;

    @Column
    private String keyCode;

    @Column
    private String keyAppId;

    @Column
    private String keyAppSecret;

    /**
     * Boxed Integer, so a row with no value reads back as null rather than 0.
     */
    @Column
    private Integer thirdparyType;

    @Column
    private String status;

    @Column
    private String remark;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void setKeyAppId(String keyAppId) {
        this.keyAppId = keyAppId;
    }

    public void setKeyAppSecret(String keyAppSecret) {
        this.keyAppSecret = keyAppSecret;
    }

    public void setThirdparyType(Integer thirdparyType) {
        this.thirdparyType = thirdparyType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public String getKeyAppId() {
        return keyAppId;
    }

    public String getKeyAppSecret() {
        return keyAppSecret;
    }

    public Integer getThirdparyType() {
        return thirdparyType;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }
}
