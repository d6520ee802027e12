/*
 * Carries a set of string-valued settings for a verification call: an access key and secret, an
 * endpoint, a product instance id, operation types for authentication and enrollment, an identity
 * type, a merchant value and an enabled flag. Every field is a plain String with a matching getter
 * and setter. Nothing here validates, defaults or parses the values, so callers must check for
 * null or blank values themselves.
 */
package com.brasanor.huieryun.identity.constant.vo;

import com.brasanor.vo.BaseVo;

public class AntFaceVerifyVo extends BaseVo {

    private static final long serialVersionUID = 4359297152534384327L;

    /**
     * The key and secret are used together as credentials, and both stay null until their setters
     * are called.
     */
    private String accessKey;
    private String accessSecret;
    private String endPoint;
    private String productInstanceId;
    private String authOperationType;
    private String enrollOperationType;

    private String identityType;
    private String merchant;
    /**
     * Held as text rather than a boolean, so each caller decides which strings count as on; a null
     * here simply means the flag was never set.
     */
    private String enabled;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getProductInstanceId() {
        return productInstanceId;
    }

    public void setProductInstanceId(String productInstanceId) {
        this.productInstanceId = productInstanceId;
    }

    public String getAuthOperationType() {
        return authOperationType;
    }

    public void setAuthOperationType(String authOperationType) {
        this.authOperationType = authOperationType;
    }

    public String getEnrollOperationType() {
        return enrollOperationType;
    }

    public void setEnrollOperationType(String enrollOperationType) {
        this.enrollOperationType = enrollOperationType;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }
}
