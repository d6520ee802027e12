/*
 * Runtime annotation on fields and types with a required text value and an order defaulting to 0.
 */
package com.brasanor.demo.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
    String value();

    int order() default 0;
}
