/*
 * Template model for one API method: names, path, HTTP method, request parameters, generics and a
 * response type.
 */
package com.brasanor.huieryun.xmeta.fodel;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * API方法的模板数据模型
 */
@Getter
@Setter
public class ApiMethodFodel {

    /**
     * 方法名
     */
    private String code;
    private String name;
    private String descr;
    private String path;
    /**
     * GET、POST、PUT、DELETE
     */
    private String httpMethod;
    private Integer deprecate;
    private String respDescr;
    /**
     * 返回类型的泛型参数
     */
    private List<ParamFodel> generics;
    private List<RequestParamFodel> requestParams;
    /**
     * The Lombok getter is suppressed so that the public getter returns the type name as a string,
     * while readRespType returns the whole ParamFodel.
     */
    @Getter(lombok.AccessLevel.NONE)
    private ParamFodel respType;

    /**
     * 返回类型全名
     */
    public String getRespType() {
        // Returns null when no response type is set, rather than failing.
        return respType == null ? null : respType.getType();
    }

    public ParamFodel readRespType() {
        return respType;
    }
}
