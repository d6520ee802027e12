/*
 * Type definition for a parameter or return value, with generic arguments nested as further
 * definitions, e.g. a List type with one String generic.
 */
package com.brasanor.huieryun.xmeta.yaml;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 参数或返回值的类型定义
 */
@Getter
@Setter
public class ParamDefYaml {

    /**
     * 类型全名
     */
    private String type;
    private List<ParamDefYaml> generics;
}
