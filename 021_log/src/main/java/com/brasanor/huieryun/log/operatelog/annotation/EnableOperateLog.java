package com.brasanor.huieryun.log.operatelog.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 开启操作日志：被注解的方法每次调用记录一条操作日志
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableOperateLog {
    /**
     * 操作模块
     */
    String operateModel() default "";

    /**
     * 操作内容
     */
    String operateContent() default "";
}
