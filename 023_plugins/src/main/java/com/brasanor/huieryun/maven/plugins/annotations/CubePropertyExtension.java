package com.brasanor.huieryun.maven.plugins.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性扩展：被标注类中声明的属性，将扩展到 original 指定的原始类中（gen-extension-java 生成原始类的扩展副本）
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CubePropertyExtension {

    /**
     * 被扩展的原始类
     */
    Class<?>[] original();
}
