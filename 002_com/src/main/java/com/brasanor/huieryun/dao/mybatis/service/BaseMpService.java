package com.brasanor.huieryun.dao.mybatis.service;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.brasanor.huieryun.core.model.page.Page;
import com.brasanor.huieryun.core.model.page.Pageable;
import com.brasanor.huieryun.dao.service.BaseService;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Mybatis-plus BaseMpService
 */
public interface BaseMpService<E,ID extends Serializable & Comparable<ID>> extends BaseService<E,ID> {

    /**
     * Deletes every row the wrapper matches, not just one; an empty wrapper places no condition on
     * the delete.
     */
    boolean remove(Wrapper<E> queryWrapper);

    /**
     * Rows are chosen by updateWrapper rather than by the entity's id, so the entity supplies
     * values only. Use update(entity) to update by id.
     */
    boolean update(E entity, Wrapper<E> updateWrapper);

    /**
     * 查询集合
     *
     * @param queryWrapper 查询条件
     * @return 查询结果
     */
    List<E> find(Wrapper<E> queryWrapper);
    /**
     * 查询一条记录数据
     *
     * @param queryWrapper 查询条件
     * @return 查询结果
     */
    E findOne(Wrapper<E> queryWrapper);
    /**
     * 查询数据
     *
     * @param queryWrapper 查询参数
     * @return 查询结果
     */
    Map<String,Object> findMap(Wrapper<E> queryWrapper);
    /**
     * 查询结果集
     *
     * @param queryWrapper 查询参数
     * @return 查询结果集
     */
    List<Object> findObjs(Wrapper<E> queryWrapper);


    /**
     * 统计
     *
     * @param queryWrapper 查询参数
     * @return 查询结果
     */
    int count(Wrapper<E> queryWrapper);


    /**
     * 分页查询
     *
     * @param pageable 分页参数
     * @return 分页结果
     */
    Page<E> page(Pageable pageable);

    /**
     * 分页查询，可接受 queryWrapper 条件
     *
     * @param page          当前页
     * @param size          每页数量
     * @param queryWrapper  查询条件
     * @return 分页结果
     */
    Page<E> page(long page, long size, Wrapper<E> queryWrapper);

    /**
     * 分页查询
     *
     * @param page       当前页
     * @param size       每页数量
     * @param queryWrapper  查询条件
     * @return IPage
     */
    IPage<Map<String, Object>> pageMaps(long page, long size,
                                        Wrapper<E> queryWrapper);

}
