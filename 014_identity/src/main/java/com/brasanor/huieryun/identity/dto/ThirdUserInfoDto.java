/*
 * Holds a user's profile from an external login provider: an id, a nickname, a head image URL, a
 * union id, a channel name and a token, each with a getter and setter.
 */
package com.brasanor.huieryun.identity.dto;

import com.brasanor.vo.BaseVo;

public class ThirdUserInfoDto extends BaseVo {

    private static final long serialVersionUID = -4139443838069138673L;
    /**
     * 如：微信openId
     */
    private String openId;
    private String nickName;
    private String headImgUrl;
    /**
     * Kept separate from openId; only its setter fills it, and the four-argument constructor does
     * not.
     */
    private String unionId;
    private String channelName;
    private String thirdToken;

    /**
     * The no-argument constructor lets frameworks and deserializers create an empty instance and
     * then fill it through the setters.
     */
    public ThirdUserInfoDto(){}


    /**
     * Sets four of the six fields; unionId and thirdToken stay null until their setters are
     * called.
     */
    public ThirdUserInfoDto(String openId, String nickName, String headImgUrl, String channelName) {
        this.openId = openId;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.channelName = channelName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }



    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getThirdToken() {
        return this.thirdToken;
    }


}
