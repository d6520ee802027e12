package com.brasanor.huieryun.flow.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 执行结果
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionResult {

    /**
     * 结果标识
     */
    String code() ;

    /**
     * 结果描述
     */
    String desc();

    /**
     * 调用其它什么方法
     * 格式： className.methodName ，如果是本类的方法，格式为： .methodName
     * 调用方法只能支持无参数的
     */
    String[] call() default {""};
}
