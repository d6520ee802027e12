/*
 * DTO attribute definition naming a class and the attributes to leave out; pack2Map turns it into
 * a map by a fastjson round trip.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * DTO属性定义：引用clazz类型除excludes外的属性
 */
@Getter
@Setter
public class ExcludeAttributeYaml implements IDtoAttributeYaml {

    private String clazz;
    /**
     * Reuses Include as the item type, so each excluded attribute is an object with a code.
     */
    private List<IncludeAttributeYaml.Include> excludes;

    @Override
    public Map<String, ?> pack2Map() {
        return JSONObject.parseObject(JSONObject.toJSONString(this));
    }
}
