/*
 * Class-level annotation kept at runtime for reflection; unlike LogicColumn, its name has no
 * default and must be supplied.
 */
package com.brasanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 〈分库分表字段〉<br>
 * 标注在EO类上，name为分片的列名或属性名。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ShardingColumn {
    String name();
}
