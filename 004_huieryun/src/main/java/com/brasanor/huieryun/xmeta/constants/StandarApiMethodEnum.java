/*
 * Lists the standard API method names; each constant wraps its camel-case method code, which is
 * read through getCode.
 */
package com.brasanor.huieryun.xmeta.constants;

/**
 * 标准API方法
 */
public enum StandarApiMethodEnum {
    ADD("add"),
    MODIFY("modify"),
    QUERYBYPAGE("queryByPage"),
    SAVE("save"),
    BATCHADD("batchAdd"),
    BATCHMODIFY("batchModify"),
    BATCHSAVE("batchSave"),
    QUERYBYID("queryById"),
    QUERYBYIDS("queryByIds"),
    PAGEQUERYBYIDS("pageQueryByIds");

    private final String code;

    StandarApiMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
