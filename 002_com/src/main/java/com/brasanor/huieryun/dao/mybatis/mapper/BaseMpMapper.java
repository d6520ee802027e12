package com.brasanor.huieryun.dao.mybatis.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.brasanor.huieryun.dao.entity.Entity;

import java.io.Serializable;

import org.apache.ibatis.annotations.Param;

/**
 *  Mybatis-plus BaseMpMapper基类
 *  继承此接口实现几个基础校准方法：
 *      物理删除
 *      逻辑删除
 *      全量更新
 */
public interface BaseMpMapper<E extends Entity<K,E>, K extends Serializable & Comparable<K>> extends BaseMapper<E> {

    /**
     * 按条件逻辑删除一条或多条记录
     */
    int logicDelete(@Param(Constants.WRAPPER) Wrapper<E> queryWrapper);

    /**
     * 通过 id 物理删除
     */
    int physicallyDeleteById(Serializable id);

    /**
     * 按条件物理删除
     */
    int physicallyDelete(@Param(Constants.WRAPPER) Wrapper<E> queryWrapper);

    /**
     * 按条件更新所有属性（MybatisPlus updateById 不会把属性设置为null）
     */
    int updateAll(@Param(Constants.ENTITY) E entity, @Param(Constants.WRAPPER) Wrapper<E> updateWrapper);
}
