/*
 * Describes one field of a generated class: type, name, default value, modifier, getter and setter
 * definitions, annotations, and where an inherited field comes from. getOutMethodSnippet and
 * getInMethodSnippet build the getter call and setter signature text from the name and type.
 * Equality and hashing use only the name, so a set holds one property per field name whatever its
 * type or source.
 */
package com.brasanor.huieryun.maven.plugins.definition;

import com.brasanor.huieryun.maven.plugins.util.Util;

import java.util.Objects;
import java.util.Set;

/**
 * 类:属性定义/简化(类)属性扩展定义 简单(类)定义
 */
public class PropertyDefinition {

    String type;
    String name;
    String defaultValue;
    String modifier;
    MethodDefinition setter;
    MethodDefinition getter;
    Set<AnnotationDefinition> annotations;
    Class extSourceClz;// 字段来源于哪个父类或接口
    String extSourceClzName;
    boolean inherit;// 是否继承而来

    public PropertyDefinition() {
        // Defaults to "private " with a trailing space, the same form the class definitions use
        // for their modifier.
        this.modifier = "private ";

    }

    public String getOutMethodSnippet() {
        StringBuilder sb = new StringBuilder();
        // For name "age" this yields "get", then Util.capitalize("age"), then "()".
        sb.append("get").append(Util.capitalize(name)).append("()");
        return sb.toString();
    }

    public String getInMethodSnippet() {
        StringBuilder sb = new StringBuilder();
        // With type "int" and name "age" the text is "set" + Util.capitalize("age") + "(int age)";
        // type already has "$" replaced by setType, so nested types appear dotted.
        sb.append("set").append(Util.capitalize(name)).append("(").append(type).append(" ").append(name).append(")");
        return sb.toString();
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getType() {
        return type;
    }

    public PropertyDefinition setType(String type) {
        // Nested binary names become source names here, so "a.B$C" is stored as "a.B.C"; a null
        // type throws NullPointerException.
        this.type = type.replace("$", ".");
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public PropertyDefinition setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public String getName() {
        return name;
    }

    public PropertyDefinition setName(String name) {
        this.name = name;
        return this;
    }

    public Set<AnnotationDefinition> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(Set<AnnotationDefinition> annotations) {
        this.annotations = annotations;
    }

    public MethodDefinition getSetter() {
        return setter;
    }

    public PropertyDefinition setSetter(MethodDefinition setter) {
        this.setter = setter;
        return this;
    }

    public MethodDefinition getGetter() {
        return getter;
    }

    public void setGetter(MethodDefinition getter) {
        this.getter = getter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PropertyDefinition that = (PropertyDefinition) o;
        // name must be set before the property is used in a set or map; type, modifier and source
        // class are ignored, so two properties with the same name from different parents are
        // equal.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public Class getExtSourceClz() {
        return extSourceClz;
    }

    public PropertyDefinition setExtSourceClz(Class extSourceClz) {
        this.extSourceClz = extSourceClz;
        return this;
    }

    public String getExtSourceClzName() {
        return extSourceClzName;
    }

    public void setExtSourceClzName(String extSourceClzName) {
        this.extSourceClzName = extSourceClzName;
    }

    public boolean isInherit() {
        return inherit;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }
}
