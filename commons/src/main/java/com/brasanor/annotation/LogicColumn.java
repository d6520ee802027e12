/*
 * Field annotation kept at runtime so reflection can read it; name may be left out and then takes
 * its default.
 */
package com.brasanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 〈逻辑主键字段〉<br>
 * 标注在EO的业务唯一键字段上，按逻辑主键查询与缓存时使用。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LogicColumn {
    String name() default "";
}
