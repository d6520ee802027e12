/*
 * Yaml-bound definition of one API method: path, HTTP method, deprecate value, response type with
 * generics, and request parameters.
 */
package com.brasanor.huieryun.xmeta.yaml;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * API方法定义
 */
@Getter
@Setter
public class ApiMethodDefYaml {

    /**
     * 方法名
     */
    private String code;
    private String name;
    private String descr;
    private String path;
    private String httpMethod;
    private Integer deprecate;
    private ParamDefYaml respType;
    private String respDescr;
    /**
     * 返回类型的泛型参数
     */
    private List<ParamDefYaml> generics;
    private List<RequestParamDefYaml> requestParams;
}
