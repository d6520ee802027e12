/*
 * Shared description of a class to be generated: modifier, static flag, parent, interfaces,
 * annotations, properties, nested class definitions and two constructor flags. The hierarchy field
 * is the nesting depth: getPreTabs turns it into leading tabs, and
 * appendInnerClassExtensionDefinition gives each appended child the parent's depth plus one.
 * Because the depth is copied at append time, a parent's own hierarchy must be set before its
 * children are appended, or they keep a stale indent.
 */
package com.brasanor.huieryun.maven.plugins.definition;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseExtensionDefinition {

    /**
     * 类的全类名
     */
    private String fqn;

    /**
     * Nesting depth, 0 by default for an outermost class; it is the number of tabs getPreTabs
     * returns.
     */
    private int hierarchy;

    /**
     * Derived value only: getPreTabs rebuilds it from hierarchy on every call, so a value given to
     * setPreTabs does not survive the next read.
     */
    private String preTabs;

    String modifier;
    boolean staticClass;
    Set<String> interfaces;
    String name;
    String parent;
    Set<AnnotationDefinition> annotations;

    /**
     * 注解包含泛型
     */
    Set<String> stringAnnotations;
    Set<PropertyDefinition> properties;

    Set<InnerExtensionDefinition> innerClassExtensionDefinitions;

    /**
     * 是否生成接受一个Object参数的构造函数
     */
    private boolean newInstance0;

    /**
     * 是否生成接受一个原型类型参数的构造函数
     */
    private boolean newInstance1;

    public BaseExtensionDefinition() {
        this.modifier = "public ";
    }

    public String getFqn() {
        return fqn;
    }

    public void setFqn(String fqn) {
        this.fqn = fqn;
    }

    public int getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(int hierarchy) {
        this.hierarchy = hierarchy;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getParent() {
        return parent;
    }

    public BaseExtensionDefinition setParent(String parent) {
        this.parent = parent;
        return this;
    }

    public Set<String> getInterfaces() {
        return interfaces;
    }

    public BaseExtensionDefinition setInterfaces(Set<String> interfaces) {
        this.interfaces = interfaces;
        return this;
    }

    public String getName() {
        return name;
    }

    public BaseExtensionDefinition setName(String name) {
        this.name = name;
        return this;
    }

    public Set<AnnotationDefinition> getAnnotations() {
        return annotations;
    }

    public BaseExtensionDefinition setAnnotations(Set<AnnotationDefinition> annotations) {
        this.annotations = annotations;
        return this;
    }

    public Set<PropertyDefinition> getProperties() {
        return properties;
    }

    public BaseExtensionDefinition setProperties(Set<PropertyDefinition> properties) {
        this.properties = properties;
        return this;
    }

    public Set<String> getStringAnnotations() {
        return stringAnnotations;
    }

    public BaseExtensionDefinition setStringAnnotations(Set<String> stringAnnotations) {
        this.stringAnnotations = stringAnnotations;
        return this;
    }

    public boolean isNewInstance0() {
        return newInstance0;
    }

    public void setNewInstance0(boolean newInstance0) {
        this.newInstance0 = newInstance0;
    }

    public boolean isNewInstance1() {
        return newInstance1;
    }

    public void setNewInstance1(boolean newInstance1) {
        this.newInstance1 = newInstance1;
    }

    public boolean isStaticClass() {
        return staticClass;
    }

    public void setStaticClass(boolean staticClass) {
        this.staticClass = staticClass;
    }

    public Set<InnerExtensionDefinition> getInnerClassExtensionDefinitions() {
        return innerClassExtensionDefinitions;
    }

    public void setInnerClassExtensionDefinitions(Set<InnerExtensionDefinition> innerClassExtensionDefinitions) {
        this.innerClassExtensionDefinitions = innerClassExtensionDefinitions;
    }

    public String getPreTabs() {
        // Rebuilt from scratch on each call: with hierarchy 2 the loop appends two tab characters
        // and returns "\t\t"; with 0 or a negative depth it returns the empty string.
        this.preTabs = "";
        for (int i = 0; i < this.hierarchy; i++) {
            this.preTabs += '\t';
        }

        return preTabs;
    }

    public void setPreTabs(String preTabs) {
        this.preTabs = preTabs;
    }

    public void appendInnerClassExtensionDefinition(InnerExtensionDefinition innerExtensionDefinition) {
        // A null child is ignored, and the set is created lazily on the first real child.
        if (innerExtensionDefinition == null) {
            return;
        }

        if (this.innerClassExtensionDefinitions == null) {
            this.innerClassExtensionDefinitions = new HashSet<>();
        }

        // 设置层级
        innerExtensionDefinition.setHierarchy(this.hierarchy + 1);
        // The child's depth is set before adding, even when the set already holds an equal child
        // (same outer class fqn and name); in that case the stored one is kept and only the passed
        // object's depth changes.
        this.innerClassExtensionDefinitions.add(innerExtensionDefinition);

    }

    public void appendInnerClassExtensionDefinitions(Set<InnerExtensionDefinition> innerClassExtensionDefinitions) {
        if (innerClassExtensionDefinitions == null) {
            return;
        }

        // Each element goes through the single-child append, so every child gets this definition's
        // depth plus one.
        for (InnerExtensionDefinition innerClassExtensionDefinition : innerClassExtensionDefinitions) {
            this.appendInnerClassExtensionDefinition(innerClassExtensionDefinition);
        }

    }

    /**
     * 是否直接的内部类
     */
    public boolean directInner(BaseExtensionDefinition assumptionInner) {
        // For fqn "a.B" and a candidate named "C" whose fqn is "a.B$C" the result is true; a
        // candidate with fqn "a.B$C$D" named "D" gives false, since it sits one level deeper.
        String compose = fqn + "$" + assumptionInner.getName();
        return compose.equals(assumptionInner.getFqn());
    }

}
