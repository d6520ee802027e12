/*
 * Runtime-retained marker for methods, types, fields and constructors; since and replaceBy must
 * always be given, while forRemoval defaults to false.
 */
package com.brasanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 〈废弃说明〉<br>
 * JDK8的@Deprecated没有since/forRemoval，用此注解写明自哪个版本废弃、用什么替代。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface DeprecatedDescForJDK8 {
    String since();

    String replaceBy();

    boolean forRemoval() default false;
}
