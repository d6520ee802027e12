/*
 * Holds the outcome of a verification request as six String fields, each with a getter and setter:
 * two identifiers, a main code and message, and a secondary code and message. No field is parsed
 * or checked here, so callers read resultCode first and can turn to the sub code and message for
 * detail.
 */
package com.brasanor.huieryun.identity.dto;

import com.brasanor.vo.BaseVo;

public class AntFaceVerifyResponseDto extends BaseVo{

    private static final long serialVersionUID = 4359297152534384327L;
    private String zimId;
    private String bizId;
    private String resultCode;
    private String resultMsg;
    /**
     * Secondary code and message, paired the same way as resultCode and resultMsg.
     */
    private String resultCodeSub;
    private String resultMsgSub;

    public String getZimId() {
        return zimId;
    }

    public void setZimId(String zimId) {
        this.zimId = zimId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultCodeSub() {
        return resultCodeSub;
    }

    public void setResultCodeSub(String resultCodeSub) {
        this.resultCodeSub = resultCodeSub;
    }

    public String getResultMsgSub() {
        return resultMsgSub;
    }

    public void setResultMsgSub(String resultMsgSub) {
        this.resultMsgSub = resultMsgSub;
    }
}
