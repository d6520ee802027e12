/*
 * Declares a type annotation, kept at runtime, whose type has no default, so every use must name
 * an ObjectType; refs and containers default to empty arrays.
 */
package com.brasanor.huieryun.meta.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmetaObject {
	String desc() default "";
	ObjectType type();
	String[] refs() default {};
	String[] containers() default {};
}
