package com.brasanor.huieryun.yira.annotation;

import com.brasanor.huieryun.yira.InjectionMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扩展实现
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CubeMethodExtImpl {

    /**
     * 实现名称
     * 
     * @return 实现名称
     */
    String name();

    /**
     * （同一能力下）标识code
     * 
     * @return 能力编码
     */
    String code() default "";

    /**
     * 插入模式
     * 
     * @return
     */
    InjectionMode injectionMode() default InjectionMode.REPLACE;

    /**
     * 实现描述
     * 
     * @return 实现功能描述
     */
    String descr() default "";

    /**
     * 能力编码 @see {@link CubeMethodExt} 能力名称
     * 
     * @return 能力名称
     */
    String extTarget() default "";

    /**
     * 业务方指定，实现替换的目标扩展CODE
     * 
     * @return
     */
    String useTarget() default "";

    /**
     * 扩展执行优先级
     *
     * @return
     */
    int sort() default 0;

    /**
     * 是否默认扩展点，默认为非默认扩展
     * 
     * @return
     */
    boolean isDefault() default false;
}
