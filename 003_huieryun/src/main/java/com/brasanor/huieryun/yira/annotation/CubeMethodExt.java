/*
 * Defines a method annotation, kept at runtime, that declares an extension capability. Nested
 * enums cover reuse, abort policy and execution mechanism, and each enum constant holds an int
 * code that getValue exposes.
 */
package com.brasanor.huieryun.yira.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扩展容器
 * 可标注拦截、扩展调用,@see MultiChoice
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CubeMethodExt {

    /**
     * 能力编码（唯一）
     * @return 能力编码
     */
    String capabilityCode() default "";

    /**
     * 能力名称
     *
     * @return 能力名称
     */
    String name() default "";

    /**
     * 能力描述
     * @return 能力描述
     */
    String descr() default "";

    /**
     * 此能力是否允许复用（允许被多个扩展标注）
     * @return
     */
    MultiChoice multiChoice() default MultiChoice.NO;

    /**
     * 处理流程中断策略
     * @return
     */
    AbortPolicy abortPolicy() default AbortPolicy.BREAK;

    /**
     * 中断策略定义
     */
    enum AbortPolicy {
        /**
         * 流程中断
         */
        BREAK(0),
        /**
         * 继续执行
         */
        CONTINUE(1);
        private int value;

        AbortPolicy(int value){
            this.value = value;
        }

        /**
         * Returns 0 for BREAK and 1 for CONTINUE.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * 一个能力，是否可复用
     */
    enum MultiChoice {
        /**
         * 只有一个能力定义
         */
        NO(0),
        /**
         * 可多个扩展定义
         */
        YES(1);
        private int value;
        MultiChoice(int value){
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
        /**
         * This overloads Object.equals rather than overriding it, so the compiler picks it only
         * for an Integer argument. It compares that Integer with the stored int code, and null
         * yields false; for example, YES.equals(Integer.valueOf(1)) is true and
         * NO.equals(Integer.valueOf(1)) is false.
         */
        public boolean equals(Integer value){
            return value!=null?value.equals(this.value):false;
        }
    }

    /**
     * 执行机制
     * @return
     */
    ExecMechanism execMechanism() default ExecMechanism.SERIAL;

    /**
     * 执行机制定义
     */
    enum ExecMechanism {
        /**
         * 串行处理
         */
        SERIAL(0),
        /**
         * 线程池处理
         */
        RUN_IN_POOL(1);

        private int value;

        ExecMechanism(int value){
            this.value = value;
        }

        /**
         * Returns 0 for SERIAL and 1 for RUN_IN_POOL.
         */
        public int getValue() {
            return value;
        }
    }

}
