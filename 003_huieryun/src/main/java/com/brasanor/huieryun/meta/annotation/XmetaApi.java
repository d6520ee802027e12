/*
 * Declares a type annotation, kept at runtime, that describes an API through string settings,
 * configuration classes and fallback types; all of them are optional.
 */
package com.brasanor.huieryun.meta.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface XmetaApi {

    String value() default "";

    @AliasFor("value")
    String path() default "";

    String version() default "";

    String group() default "";

    /**
     * @deprecated 请改用{@link #group()}
     */
    @Deprecated
    @AliasFor("group")
    String name() default "";

    String url() default "";

    @Deprecated
    String contextId() default "";

    Class<?>[] configuration() default {};

    /**
     * Annotation attributes cannot be null, so void.class is the default when no fallback type is
     * given.
     */
    Class<?> fallback() default void.class;

    Class<?> fallbackFactory() default void.class;
}
