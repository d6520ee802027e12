/*
 * Custom DTO attribute definition holding a code, type, name and class.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * DTO属性定义：自定义属性
 */
@Getter
@Setter
public class CustomAttributeYaml implements IDtoAttributeYaml {

    private String code;
    private String type;
    private String name;
    private String clazz;

    @Override
    public Map<String, ?> pack2Map() {
        // Round-trips the object through fastjson to get a map keyed by getter names; by default
        // fastjson leaves out null fields, so properties that are not set do not appear as keys.
        return JSONObject.parseObject(JSONObject.toJSONString(this));
    }
}
