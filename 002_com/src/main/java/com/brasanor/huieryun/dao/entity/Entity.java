package com.brasanor.huieryun.dao.entity;

import java.io.Serializable;

/**
 * 实体基类
 *
 * @param <K> 主键类型
 * @param <E> 实体类型
 */
public abstract class Entity<K extends Serializable & Comparable<K>, E> implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract K getId();

    public abstract void setId(K id);
}
