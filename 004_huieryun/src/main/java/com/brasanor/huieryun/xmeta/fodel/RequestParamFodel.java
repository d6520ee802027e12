/*
 * Request parameter model extending ParamFodel with name, paramType, required, defaultValue, sn
 * and descr.
 */
package com.brasanor.huieryun.xmeta.fodel;

import lombok.Getter;
import lombok.Setter;

/**
 * API方法请求参数的模板数据模型
 */
@Getter
@Setter
public class RequestParamFodel extends ParamFodel {

    private String name;
    /**
     * body、query、path
     */
    private String paramType;
    private Boolean required;
    private String defaultValue;
    private Integer sn;
    private String descr;
}
