package com.brasanor.huieryun.yira.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记某个扩展实现指定的扩展节点
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CubeExtImpl {
    /**
     * 扩展实现的名称
     */
    String name();

    /**
     * 扩展实现的描述信息
     */
    String descr() default "";

    /**
     * 指定扩展实现的优先级，当扩展节点只能存在一个扩展实现时，优先级最高的实现将会被调用，否则按照优化级依次调用
     */
    int sort() default 0;

    /**
     * 当扩展节点必须存在一个扩展实现时，且有多个扩展实现同时满足条件时，指定某个扩展实现为默认的实现，声明为默认实现的扩展实现将被调用
     */
    boolean isDefault() default false;
}
