/*
 * Request parameter definition extending the type definition with name, paramType, required,
 * defaultValue, sn and descr.
 */
package com.brasanor.huieryun.xmeta.yaml;

import lombok.Getter;
import lombok.Setter;

/**
 * API方法请求参数定义
 */
@Getter
@Setter
public class RequestParamDefYaml extends ParamDefYaml {

    private String name;
    /**
     * body、query、path
     */
    private String paramType;
    /**
     * The getter is replaced by isRequired, which returns the Boolean as is, so a value that was
     * never set comes back as null.
     */
    @Getter(lombok.AccessLevel.NONE)
    private Boolean required;
    private String defaultValue;
    private Integer sn;
    private String descr;

    public Boolean isRequired() {
        return required;
    }
}
