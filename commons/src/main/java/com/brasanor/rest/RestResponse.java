/*
 * Serializable response envelope whose code and message start at the success values, so
 * constructors that only set data still report success.
 */
package com.brasanor.rest;

import java.io.Serializable;

/**
 * 〈REST接口统一返回〉<br>
 * resultCode为"0"表示成功。
 */
public class RestResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final RestResponse<String> SUCCEED = new RestResponse<>("0", "success");

    private String resultCode = "0";

    private String resultMsg = "success";

    private T data;

    public RestResponse() {
    }

    public RestResponse(T data) {
        this.data = data;
    }

    /**
     * Sets only code and message; data stays null.
     */
    public RestResponse(String resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    /**
     * Converts the number with String.valueOf, e.g. 404 gives "404"; a null Integer gives the text
     * "null".
     */
    public RestResponse(Integer resultCode, String resultMsg) {
        this(String.valueOf(resultCode), resultMsg);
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
