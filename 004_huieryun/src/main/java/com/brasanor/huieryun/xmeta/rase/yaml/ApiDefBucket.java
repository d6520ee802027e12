/*
 * Collects, in insertion order, the API definitions for one interface class together with their
 * object and module types.
 */
package com.brasanor.huieryun.xmeta.rase.yaml;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.xmeta.yaml.ApiDefYaml;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 同一个API接口类的所有定义
 */
@Getter
@Setter
public class ApiDefBucket {

    private ObjectType objectType;
    private ModuleType moduleType;
    private List<ApiDefYaml> apis = new ArrayList<>();

    public void addApiDef(ApiDefYaml apiDefYaml, ModuleType moduleType) {
        // Each call overwrites moduleType, so the bucket ends up with the module type of the last
        // definition added; objectType changes only through its setter.
        this.moduleType = moduleType;
        apis.add(apiDefYaml);
    }
}
