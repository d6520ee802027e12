/*
 * Runtime-retained method annotation that marks a flow execution node with its name, whether it
 * starts the flow, the IFlowEntity type it works on and the result codes it can end with.
 */
package com.brasanor.huieryun.flow.annotation;

import com.brasanor.huieryun.flow.IFlowEntity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ActionNode
 * 用于命名流程里面的执行节点
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionNode {
    /**
     * 节点名称
     */
    String name() ;

    /**
     * 是否为开始节点
     */
    boolean isStart() default false;

    /**
     * If a node declares no results, it still has exactly one, with code "succ", so every node has
     * at least one outcome.
     */
    ActionResult[] results() default {@ActionResult(code = "succ",desc = "成功")};

    /**
     * 对象模型名称
     */
    Class<? extends IFlowEntity> entity();
}
