package com.brasanor.huieryun.dao.mybatis.service.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.brasanor.huieryun.core.model.page.Page;
import com.brasanor.huieryun.core.model.page.Pageable;
import com.brasanor.huieryun.dao.entity.Entity;
import com.brasanor.huieryun.dao.mybatis.das.BaseMpDas;
import com.brasanor.huieryun.dao.mybatis.service.BaseMpService;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * MybatisPlus底层dao服务类
 * 少许需求需要业务层对数据库的交互方法
 */
public class BaseMpServiceImpl<T extends Entity<ID,T>, ID extends Serializable & Comparable<ID>> implements BaseMpService<T,ID> {
    /**
     * Every method below only delegates to this bean. The injected BaseMpDas must match this
     * class's T and ID.
     */
    @Autowired
    private BaseMpDas<T,ID> baseMpDao;

    /**
     * 创建一个entity，并返回id
     * @param entity 实体的对象
     * @return id
     */
    @Override
    public ID create(T entity) {
        baseMpDao.create(entity);
        // The id is read back from the entity after the insert, so the caller gets whatever the
        // create call left on it.
        return entity.getId();
    }

    /**
     * 创建一系列entity
     * @param entityList 实体的对象集合
     * @return ture则成功
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean create(Collection<T> entityList) {
        // rollbackFor = Exception.class also rolls back on checked exceptions, so a failure leaves
        // none of the list stored. It applies only when the call goes through the Spring proxy,
        // not when another method of this class calls it.
        return baseMpDao.create(entityList);
    }

    /**
     * 创建一系列entity
     * @param entityList 所有的实体对象集合
     * @param batchSize 分段保存个数
     * @return 成功则true
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean create(Collection<T> entityList, int batchSize) {
        // Per the doc, the list is written in chunks of batchSize, e.g. 250 entities with 100
        // gives 100, 100, 50. All chunks share one transaction, so a failing chunk undoes the
        // earlier ones.
        return baseMpDao.create(entityList, batchSize);
    }

    /**
     * 创建或更新新一条entity
     * @param entity
     * @return
     */
    @Override
    public ID save(T entity) {
        // Unlike create, this returns the id from the data-access call rather than reading it off
        // the entity.
        return baseMpDao.save(entity);
    }

    /**
     * 批量创建或更新新entity
     * @param entityList 所有的实体对象集合
     * @return true则成功
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean save(Collection<T> entityList) {
        return baseMpDao.save(entityList);
    }

    /**
     * 按批次创建或更新entity
     * @param entityList 所有的实体对象集合
     * @param batchSize 分段保存个数
     * @return true则成功
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean save(Collection<T> entityList, int batchSize) {
        return baseMpDao.save(entityList, batchSize);
    }

    /**
     * 根据id删除一条entity
     * @param id
     * @return
     */
    public boolean remove(Serializable id) {
        // An ArrayList or HashMap argument is both Serializable and a Collection or Map. It
        // matches this overload and another one equally, so the call will not compile. Declare the
        // variable as Collection or Map to pick one.
        return baseMpDao.remove(id);
    }

    /**
     * 根据entity删除
     * @param entity
     * @return
     */
    @Override
    public boolean remove(T entity) {
        return baseMpDao.remove(entity);
    }

    /**
     * 根据id集合批量删除
     * @param idList id集合
     * @return 成功则为true
     */
    public boolean remove(Collection<? extends Serializable> idList) {
        return baseMpDao.remove(idList);
    }

    /**
     * 根据 columnMap 条件，删除记录
     *
     * @param columnMap 表字段 map 对象
     */
    public boolean remove(Map<String, Object> columnMap) {
        return baseMpDao.remove(columnMap);
    }


    /**
     * 根据条件删除记录
     *
     * @param queryWrapper 查询条件
     * @return
     */
    @Override
    public boolean remove(Wrapper<T> queryWrapper) {
        return baseMpDao.remove(queryWrapper);
    }


    /**
     * 根据id更新一个entity
     * @param entity
     * @return
     */
    @Override
    public boolean update(T entity) {
        return baseMpDao.update(entity);
    }

    /**
     * 此次更新基于查询条件
     *
     * @param entity        实体对象
     * @param updateWrapper 实体对象封装操作类
     * @return
     */
    @Override
    public boolean update(T entity, Wrapper<T> updateWrapper) {
        return baseMpDao.update(entity, updateWrapper);
    }

    /**
     * 根据id集合批量更新
     * @param entityList id集合
     * @return 成功则true
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean update(Collection<T> entityList) {
        // Same transaction rule as the batch creates: either all updates commit or none do.
        return baseMpDao.update(entityList);
    }

    /**
     * 根据报文数组id按批次更新
     * @param entityList id集合
     * @param batchSize 分段保存个数
     * @return 成功则true
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean update(Collection<T> entityList, int batchSize) {
        return baseMpDao.update(entityList,batchSize);
    }


    /**
     * 根据id查询一个entity
     * @param id id
     * @return
     */
    @Override
    public T find(Serializable id) {
        // Same overload rule as remove(Serializable): declare a list of ids as Collection so
        // find(Collection) is chosen.
        return baseMpDao.find(id);
    }

    /**
     * 根据条件查询
     *
     * @param entity 条件
     * @return entity
     */
    @Override
    public List<T> find(T entity) {
        return baseMpDao.find(entity);
    }

    /**
     * 通过id集合查询数据列表
     *
     * @param idList id集合
     * @return 数据列表
     */
    public List<T> find(Collection<? extends Serializable> idList) {
        return baseMpDao.find(idList);
    }

    /**
     * 通过字典条件查询数据列表
     *
     * @param columnMap 字典条件
     * @return 数据列表
     */
    public List<T> find(Map<String, Object> columnMap) {
        return baseMpDao.find(columnMap);
    }

    /**
     * 查询集合
     *
     * @param queryWrapper 查询条件
     * @return 查询结果
     */
    @Override
    public List<T> find(Wrapper<T> queryWrapper) {
        return baseMpDao.find(queryWrapper);
    }

    /**
     * 查询一条记录数据
     *
     * @param queryWrapper 查询条件
     * @return 查询结果
     */
    @Override
    public T findOne(Wrapper<T> queryWrapper) {
        return baseMpDao.findOne(queryWrapper);
    }

    /**
     * 查询数据
     *
     * @param queryWrapper 查询参数
     * @return 查询结果
     */
    @Override
    public Map<String, Object> findMap(Wrapper<T> queryWrapper) {
        return baseMpDao.findMap(queryWrapper);
    }

    /**
     * 查询结果集
     *
     * @param queryWrapper 查询参数
     * @return 查询结果集
     */
    @Override
    public List<Object> findObjs(Wrapper<T> queryWrapper) {
        return baseMpDao.findObjs(queryWrapper);
    }

    /**
     * 根据 entity 条件，查询总记录数
     *
     * @param entity 实体对象
     * @return 总记录数
     */
    @Override
    public long count(T entity) {
        return baseMpDao.count(entity);
    }

    /**
     * 统计
     *
     * @param queryWrapper 查询参数
     * @return 查询结果
     */
    @Override
    public int count(Wrapper<T> queryWrapper) {
        // Returns int, while count(T) returns long.
        return baseMpDao.count(queryWrapper);
    }

    /**
     * 分页查询
     *
     * @param pageable 分页参数
     * @return 分页结果
     */
    @Override
    public Page<T> page(Pageable pageable) {
        return baseMpDao.page(pageable);
    }

    /**
     * 分页查询，可接受 queryWrapper 条件
     *
     * @param current       当前页
     * @param size          每页数量
     * @param queryWrapper  查询条件
     * @return 分页结果
     */
    @Override
    public Page<T> page(long current, long size, Wrapper<T> queryWrapper) {
        return baseMpDao.page(current, size, queryWrapper);
    }

    /**
     * 分页查询
     *
     * @param current    当前页
     * @param size       每页数量
     * @param queryWrapper  查询条件
     * @return IPage
     */
    @Override
    public IPage<Map<String, Object>> pageMaps(long current, long size, Wrapper<T> queryWrapper) {
        return baseMpDao.pageMaps(current,size,queryWrapper);
    }
}
