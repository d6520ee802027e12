package com.brasanor.huieryun.yira.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明 一个业务领域事件，用于定义领域事件的topic和tags
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DomainEvent {
    /**
     * 事件码，确保唯一性
     */
    String code();

    /**
     * 事件所面向的 能力 编码
     */
    String capabilityCode();

    /**
     * 事件名称
     */
    String name();

    /**
     * 事件描述
     */
    String descr() default "";

    /**
     * 事件所在的topic
     */
    String topic();

    /**
     * 事件所在的tag
     */
    String tag();
}
