/*
 * Base template model for a generated attribute, with Lombok getters and setters: its code, name,
 * type, default value, annotations, source yaml definition, reference target and include fields.
 */
package com.brasanor.huieryun.xmeta.fodel;

import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * 属性的模板数据模型
 */
@Getter
@Setter
public abstract class AbstractAttrFodel implements Cloneable {

    protected String code;
    protected String name;
    /**
     * 属性类型（简单名，可带泛型）
     */
    protected String type;
    protected String remark;
    protected String defVal;
    /**
     * 属性上的注解，如 @NotNull
     */
    protected Set<String> annotations;
    /**
     * yaml中的属性定义
     */
    protected Map<String, ?> attrDef;
    /**
     * 引用的类型及其属性
     */
    protected String refClazz;
    protected String refAttr;
    /**
     * includes中的定义项
     */
    protected Map<String, Object> fields;

    /**
     * Shallow copy from Object.clone: the copy shares the annotations set and the attrDef and
     * fields maps with the original, so a change made through either object shows up in both.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable; the exception is rethrown
            // unchecked so callers need no catch block.
            throw new IllegalStateException(e);
        }
    }
}
