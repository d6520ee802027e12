package com.brasanor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 〈逻辑删除列〉<br>
 * 标注在EO的属性上
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogicColumn {
    /**
     * 列名，为空时取属性名
     */
    String name() default "";
}
