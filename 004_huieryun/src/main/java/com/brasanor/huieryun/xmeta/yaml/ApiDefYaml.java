/*
 * Yaml-bound definition of one API interface class: its path, group name, append flag, container
 * name and methods.
 */
package com.brasanor.huieryun.xmeta.yaml;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * API接口类定义
 */
@Getter
@Setter
public class ApiDefYaml {

    /**
     * 接口类全名
     */
    private String clazz;
    private String path;
    private String groupName;
    /**
     * The Lombok getter is replaced by isAppend; append starts as false, but the setter can still
     * make it null.
     */
    @Getter(lombok.AccessLevel.NONE)
    private Boolean append = false;
    private String containerName;
    private List<ApiMethodDefYaml> methods;

    public Boolean isAppend() {
        return append;
    }
}
