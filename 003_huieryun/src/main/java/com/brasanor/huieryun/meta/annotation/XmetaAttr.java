/*
 * Declares a field annotation, kept at runtime, holding a description and an optional reference
 * target and attribute, each defaulting to empty.
 */
package com.brasanor.huieryun.meta.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmetaAttr {
	String desc() default "";
	String ref() default "";
	String refAttr() default "";
}
