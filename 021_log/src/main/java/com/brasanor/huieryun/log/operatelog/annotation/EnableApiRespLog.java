/*
 * Runtime-retained marker on methods or fields that switches API response logging on or off.
 */
package com.brasanor.huieryun.log.operatelog.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置接口返回日志记录开关
 * true - 开 false - 关
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableApiRespLog {
    // Defaults to off, so the switch must be set to true explicitly.
    boolean enabled() default false;
}
