/*
 * Error-code enum marked @ExceptionEnum; each constant holds a code and a message, read through
 * getCode and getMsg.
 */
package com.demo.eo;

import com.brasanor.huieryun.bundle.annotation.ExceptionEnum;

@ExceptionEnum
public enum DemoErr {
    NOT_FOUND("10001", "not found");

    private final String code;
    private final String msg;

    DemoErr(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
