/*
 * Business-level counterpart of BaseDas restricted to single entities: create and save return the
 * key, remove and update report success, and find looks up by id or by an entity.
 */
package com.brasanor.huieryun.dao.service;

import java.io.Serializable;
import java.util.List;

/**
 * 业务服务基础接口
 *
 * @param <E>  实体类型
 * @param <ID> 主键类型
 */
public interface BaseService<E, ID extends Serializable & Comparable<ID>> {

    ID create(E entity);

    ID save(E entity);

    boolean remove(E entity);

    boolean update(E entity);

    E find(Serializable id);

    List<E> find(E entity);

    long count(E entity);
}
