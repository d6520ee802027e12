/*
 * Runtime type-level annotation declaring an extension point of a capability, named by capability
 * code, node name and description. It also carries three policies: whether several implementations
 * run, whether later implementations still run after one throws, and whether execution is serial
 * or pooled. Implementations are marked with CubeExtImpl, whose sort and isDefault choose among
 * them when only one may run. Each nested enum maps its constants to a small int code returned by
 * getValue.
 */
package com.brasanor.huieryun.yira.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 能力扩展点，是预留给扩展实现对能力进行补充的，当一个能力流程运行到扩展执行节点时，每当执行到一个扩展节点时，就会查找与之相对应的扩展点实现，
 * 并依次执行
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CubeExt {
    /**
     * 能力的编码，另参照该能力对应的域对象的注释
     */
    String capabilityCode();

    /**
     * 能力对应的功能节点的名称
     */
    String name();

    /**
     * 能力对应的功能节点的节点描述
     */
    String descr();

    /**
     * 是否支持多实现
     */
    MultiChoice multiChoice() default MultiChoice.NO;

    /**
     * 某个实现抛出异常时，如何处理后续实现的执行
     */
    AbortPolicy abortPolicy() default AbortPolicy.BREAK;

    /**
     * 扩展的执行机制
     */
    ExecMechanism execMechanism() default ExecMechanism.SERIAL;

    /**
     * 是否支持多实现，NO：不支持，能力流程将只调用默认实现（@CubeExtImpl(isDefault = true) 所标记的扩点实现）
     *                               或者优先级最高的实现，YES：支持，能力流程将依次执行所有的实现
     *
     */
    enum MultiChoice{
        /**
         * Codes are 0 for NO and 1 for YES; NO is the default in multiChoice().
         */
        NO(0),
        YES(1);

        private int value;

        MultiChoice(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * This overloads rather than overrides Object.equals, so it is only chosen when the
         * argument's static type is Integer. A null argument gives false; YES.equals(1) gives true
         * and YES.equals(0) gives false.
         */
        public boolean equals(Integer value){
            return value != null && value.equals(this.value);
        }
    }

    /**
     * 当某个方法执行失败，是否继续后续的方法的调用
     */
    enum AbortPolicy {
        /**
         * Codes are 0 for BREAK and 1 for CONTINUE; BREAK is the default in abortPolicy().
         */
        BREAK(0),
        CONTINUE(1);

        private int value;

        AbortPolicy(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * 扩展的执行机制
     */
    enum ExecMechanism {
        /**
         * 串行执行，存在多扩展执行实现的情况一定要使用串行执行
         */
        SERIAL(0),

        /**
         * 在线程池中执行，扩展节点是并行执行的，只适用于没有扩展增强执行实现的情况。
         */
        RUN_IN_POOL(1);

        /**
         * Codes are 0 for SERIAL and 1 for RUN_IN_POOL; SERIAL is the default in execMechanism().
         */
        private int value;

        ExecMechanism(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
