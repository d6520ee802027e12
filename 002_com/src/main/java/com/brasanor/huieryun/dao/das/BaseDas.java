/*
 * Generic data-access contract over entity E and a serializable, comparable key ID, offering
 * create, save, remove, update, find and count.
 */
package com.brasanor.huieryun.dao.das;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 数据访问基础接口
 *
 * @param <E>  实体类型
 * @param <ID> 主键类型
 */
public interface BaseDas<E, ID extends Serializable & Comparable<ID>> {

    /**
     * Single-entity create and save return the key; the collection forms return only a success
     * flag, some with an extra batchSize argument.
     */
    ID create(E entity);

    boolean create(Collection<E> entityList);

    boolean create(Collection<E> entityList, int batchSize);

    ID save(E entity);

    boolean save(Collection<E> entityList);

    boolean save(Collection<E> entityList, int batchSize);

    boolean remove(Serializable id);

    boolean remove(E entity);

    boolean remove(Collection<? extends Serializable> idList);

    boolean remove(Map<String, Object> columnMap);

    boolean update(E entity);

    boolean update(Collection<E> entityList);

    boolean update(Collection<E> entityList, int batchSize);

    /**
     * Lookups by one id, by an entity, by a set of ids or by a column map.
     */
    E find(Serializable id);

    List<E> find(E entity);

    List<E> find(Collection<? extends Serializable> idList);

    List<E> find(Map<String, Object> columnMap);

    long count(E entity);
}
