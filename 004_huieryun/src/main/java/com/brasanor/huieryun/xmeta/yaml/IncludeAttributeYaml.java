/*
 * DTO attribute definition naming a class and the attributes to take from it; pack2Map serializes
 * it to JSON and parses the result back as a map.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * DTO属性定义：引用clazz类型的属性（includes为*时引用全部）
 */
@Getter
@Setter
public class IncludeAttributeYaml implements IDtoAttributeYaml {

    private String clazz;
    private List<Include> includes;

    @Override
    public Map<String, ?> pack2Map() {
        return JSONObject.parseObject(JSONObject.toJSONString(this));
    }

    /**
     * 引用的属性，code可写作 from -> to
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class Include {
        private String code;

        /**
         * Convenience constructor alongside the Lombok no-argument constructor, which reflective
         * binders need.
         */
        public Include(String code) {
            this.code = code;
        }
    }
}
