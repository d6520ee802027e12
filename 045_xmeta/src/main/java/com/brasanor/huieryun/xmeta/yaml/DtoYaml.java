/*
 * Holds one DTO definition and turns its raw attribute maps into typed include, exclude or custom
 * entries, caching the result. Equality and hashing use only clazz.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * DTO定义
 */
public class DtoYaml extends TypeDefYaml{

    /**
     * 注释描述
     */
    private String remark;

    /**
     * Cache for readAttrInSpecType; it is transient, so Java serialization leaves it out.
     */
    private transient List<IDtoAttributeYaml> attrsInSpecType;

    public DtoYaml() {
    }

    public DtoYaml(BundleYaml bundleYaml) {
        super(bundleYaml);
    }

    /**
     * 在对象类型上读取属性定义
     * @return 所有属性定义
     */
    public List<IDtoAttributeYaml> readAttrInSpecType(){
        // Once built, the cached list is returned as is, so later changes to attrs are not seen.
        // If attrs is null the result is null and nothing is cached.
        if(attrsInSpecType != null){
            return attrsInSpecType;
        }
        if(attrs != null){
            attrsInSpecType = new ArrayList<>();
            for(Map<String, ?> attr : attrs){
                // Each map is serialized to JSON and parsed back so its keys can be tested and
                // then bound to the chosen class.
                String jsonString = JSONObject.toJSONString(attr);
                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                // Key order decides the type: an entry with both includes and code becomes an
                // include. An entry with none of the three keys becomes an include of all
                // attributes, "*".
                if(jsonObject.get(KeyConsts.INCLUDES)!=null){
                    attrsInSpecType.add(JSONObject.parseObject(jsonString, IncludeAttributeYaml.class));
                }else if(jsonObject.get(KeyConsts.EXCLUDES)!=null){
                    attrsInSpecType.add(JSONObject.parseObject(jsonString, ExcludeAttributeYaml.class));
                }else if(jsonObject.get(KeyConsts.CODE)!=null){
                    attrsInSpecType.add(JSONObject.parseObject(jsonString, CustomAttributeYaml.class));
                }else {
                    IncludeAttributeYaml includeAttribute = JSONObject.parseObject(jsonString, IncludeAttributeYaml.class);
                    includeAttribute.setIncludes(Lists.newArrayList(new IncludeAttributeYaml.Include("*")));
                    attrsInSpecType.add(includeAttribute);
                }
            }
        }
        return attrsInSpecType;
    }

    @Override
    public List<Map<String, ?>> getAttrs() {
        return super.getAttrs();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DtoYaml dto = (DtoYaml) o;
        return clazz.equals(dto.clazz);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clazz);
    }
}
