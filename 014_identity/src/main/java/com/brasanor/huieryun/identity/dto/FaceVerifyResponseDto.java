/*
 * Builds a typed view of a response map whose keys are Message, Code, RequestId and Data. The
 * first three become Strings, and the nested Data value becomes a DataInfo.
 */
package com.brasanor.huieryun.identity.dto;

import com.brasanor.util.JacksonUtil;
import com.brasanor.vo.BaseVo;

import java.util.Map;

public class FaceVerifyResponseDto extends BaseVo {

    private static final long serialVersionUID = 4359297152534384327L;
    private String message;

    private String code;
    private String requestId;
    private DataInfo data;

    public FaceVerifyResponseDto(){}

    /**
     * A key that is missing or maps to null leaves its field null instead of the text null. Other
     * values are stringified, so a Code of Integer 200 becomes "200". A null map throws
     * NullPointerException.
     */
    public FaceVerifyResponseDto(Map<String, Object> responseMap){
        this.message = responseMap.get("Message") != null ? String.valueOf(responseMap.get("Message")) : null;
        this.code = responseMap.get("Code") != null ? String.valueOf(responseMap.get("Code")) : null;
        this.requestId = responseMap.get("RequestId") != null ? String.valueOf(responseMap.get("RequestId")) : null;
        // Data is written to JSON and read back as DataInfo, which turns a nested map into the
        // typed object.
        this.data = responseMap.get("Data") != null ? JacksonUtil.readValue(JacksonUtil.toJson(responseMap.get("Data")), DataInfo.class) : null;

    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }
}
