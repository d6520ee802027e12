/*
 * Carries the fields of a token or user-identity response: an error code and message, an access
 * token with its lifetime, and several user identifiers, each with a getter and setter. The field
 * and accessor names keep snake_case, so a bean-based JSON mapper such as Jackson binds properties
 * named access_token, expires_in and so on, taken from the accessor names.
 */
package com.brasanor.huieryun.identity.dto;

import com.brasanor.vo.BaseVo;

public class DingtalkDto  extends BaseVo {

    /**
     * Strings are wrapped in single quotes and Integers are not, so a null errcode prints as
     * errcode=null while a null openid prints as openid='null'.
     */
    @Override
    public String toString() {
        return "DingtalkDto{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", access_token='" + access_token + '\'' +
                ", openid='" + openid + '\'' +
                ", persistent_code='" + persistent_code + '\'' +
                ", unionid='" + unionid + '\'' +
                ", expires_in=" + expires_in +
                ", sns_token='" + sns_token + '\'' +
                '}';
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPersistent_code(String persistent_code) {
        this.persistent_code = persistent_code;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setExpires_in(Integer expires_in) {
        this.expires_in = expires_in;
    }

    public void setSns_token(String sns_token) {
        this.sns_token = sns_token;
    }


    /**
     * Boxed Integer, as is expires_in, so an absent value stays null rather than 0.
     */
    private Integer errcode;
    private String errmsg;
    private String access_token;

    private String openid;
    private String persistent_code;
    private String unionid;
    private Integer expires_in;
    private String sns_token;

    public Integer getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPersistent_code() {
        return persistent_code;
    }

    public String getUnionid() {
        return unionid;
    }

    public Integer getExpires_in() {
        return expires_in;
    }

    public String getSns_token() {
        return sns_token;
    }
}
