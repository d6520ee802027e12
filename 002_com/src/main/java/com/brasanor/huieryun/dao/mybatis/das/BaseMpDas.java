package com.brasanor.huieryun.dao.mybatis.das;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.brasanor.huieryun.core.model.page.Page;
import com.brasanor.huieryun.core.model.page.Pageable;
import com.brasanor.huieryun.dao.das.BaseDas;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Adds MyBatis-Plus Wrapper-based queries to BaseDas. ID must be both Serializable and Comparable.
 */
public interface BaseMpDas<E,
		ID extends Serializable & Comparable<ID>> extends BaseDas<E, ID>{

    /**
     * <p>
     * 根据 queryWrapper 设置的条件，删除记录
     * </p>
     *
     * @param queryWrapper 实体包装类 {@link QueryWrapper}
     * @return boolean
     */
    boolean remove(Wrapper<E> queryWrapper);
    
    /**
     * <p>
     * 根据 whereEntity 条件，更新记录
     * </p>
     *
     * @param entity        实体对象
     * @param updateWrapper 实体对象封装操作类 {@link UpdateWrapper}
     * @return boolean
     */
    boolean update(E entity, Wrapper<E> updateWrapper);
    
    /**
     * <p>
     * 根据 queryWrapper 设置的条件，查询全部记录
     * </p>
     *
     * @param queryWrapper 实体对象封装操作类 {@link QueryWrapper}
     * @return 结果集
     */
    List<E> find(Wrapper<E> queryWrapper);
    
    /**
     * <p>
     * 根据 Wrapper 条件，查询一条记录
     * </p>
     *
     * @param queryWrapper 实体对象 {@link QueryWrapper}
     * @return E
     */
    E findOne(Wrapper<E> queryWrapper);
    
    /**
     * <p>
     * 根据 Wrapper 条件，查询一条记录
     * </p>
     *
     * @param queryWrapper 实体对象封装操作类 {@link QueryWrapper}
     * @return Map
     */
    Map<String, Object> findMap(Wrapper<E> queryWrapper);
    
    /**
     * <p>
     * 根据 Wrapper 条件，查询全部记录
     * </p>
     *
     * @param queryWrapper 实体对象封装操作类 {@link QueryWrapper}
     * @return Object
     */
    List<Object> findObjs(Wrapper<E> queryWrapper);
    
    /**
     * <p>
     * 根据 Wrapper 条件，查询总记录数
     * </p>
     *
     * @param queryWrapper 实体对象封装操作类 {@link QueryWrapper}
     * @return int
     */
    int count(Wrapper<E> queryWrapper);
    
    /**
     * Builds the conditions and sort order from the filters, ascs and descs carried by pageVo.
     */
    Page<E> page(Pageable pageVo);
    
    /**
     * current is the page number starting at 1, and size is the number of rows per page.
     */
    Page<E> page(Long current, Long size, Wrapper<E> queryWrapper);
    
    /**
     * Returns rows as column-to-value maps rather than entities, so unmapped or computed columns
     * survive.
     */
    IPage<Map<String, Object>> pageMaps(Long current, Long size, Wrapper<E> queryWrapper);
    
}
