/*
 * Describes a method to generate by its return type, name, parameter text and annotations;
 * getReturnType converts the stored JVM-style type name into source form on every read.
 */
package com.brasanor.huieryun.maven.plugins.definition;

import java.util.Set;

/**
 * 方法定义
 */
public class MethodDefinition {

    String returnType;
    String name;
    String parameterChain;
    Set<AnnotationDefinition> annotations;

    public String getReturnType() {
        //适配java.lang.Class<[Ljava.lang.reflect.Field;>"
        if (returnType.startsWith("[L")) {
            String replace = returnType.replace("[L", "");
            replace = replace.replace(";", "[]");
            return replace;
        } else {
            return returnType.replace("$", ".");
        }
    }

    public MethodDefinition setReturnType(String returnType) {
        this.returnType = returnType;
        return this;
    }

    public String getName() {
        return name;
    }

    public MethodDefinition setName(String name) {
        this.name = name;
        return this;
    }

    public Set<AnnotationDefinition> getAnnotations() {
        return annotations;
    }

    public MethodDefinition setAnnotations(Set<AnnotationDefinition> annotations) {
        this.annotations = annotations;
        return this;
    }

    public String getParameterChain() {
        return parameterChain;
    }

    public MethodDefinition setParameterChain(String parameterChain) {
        this.parameterChain = parameterChain;
        return this;
    }

}
