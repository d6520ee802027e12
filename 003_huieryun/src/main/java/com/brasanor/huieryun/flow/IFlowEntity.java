package com.brasanor.huieryun.flow;

/**
 * 〈流程实体〉<br>
 * 实现类需有无参构造函数，扫描插件会实例化它。
 */
public interface IFlowEntity {
    /**
     * 实体名称
     */
    String getEntityName();

    /**
     * 状态属性说明
     */
    String getStatusDesc();
}
