/*
 * Abstract base for MyBatis-Plus entities with a Long id; getId always returns null and setId
 * discards its argument, so no id is kept here.
 */
package com.brasanor.huieryun.dao.mybatis.entity;

import com.brasanor.huieryun.dao.entity.Entity;

import java.io.Serializable;

/**
 * Mybatis-plus Entity基类
 * 主键类型为Long
 *
 */
public abstract class MpEntity<K extends Serializable & Comparable<K>,E extends MpEntity<K,?>> extends Entity<Long,E> {

    private static final long serialVersionUID = -7368164370261110203L;

    @Override
    public Long getId() {
        return null;
    }

    @Override
    public void setId(Long id) {

    }
}
