/*
 * Provides generic create, save, update, remove, find, count and paging operations for one entity
 * type on top of an injected MyBatis-Plus mapper. Single-row calls go straight to baseMapper. The
 * collection variants of create and update open a batch SqlSession and run the INSERT_ONE or
 * UPDATE_BY_ID statement resolved from entityClass. The constructor reads entityClass once from
 * the subclass's generic superclass, and both the batch session and the column checks depend on
 * it. Paging by Pageable first turns its filters and sort lists into a QueryWrapper through
 * fillWrapper, which throws on any column missing from the entity's table metadata.
 */
package com.brasanor.huieryun.dao.mybatis.das.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.core.toolkit.ExceptionUtils;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.brasanor.huieryun.core.model.page.Conditions;
import com.brasanor.huieryun.core.model.page.Filter;
import com.brasanor.huieryun.core.model.page.Page;
import com.brasanor.huieryun.core.model.page.Pageable;
import com.brasanor.huieryun.dao.entity.Entity;
import com.brasanor.huieryun.dao.mybatis.das.BaseMpDas;
import com.brasanor.huieryun.dao.mybatis.mapper.BaseMpMapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.transaction.annotation.Transactional;

public class BaseMpDasImpl<E extends Entity<T, E>, T extends Serializable & Comparable<T>> implements BaseMpDas<E, T>{

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Injected by Spring; all single-row operations and both paging methods run through this
     * mapper.
     */
    @Autowired
    private BaseMpMapper<E, T> baseMapper;
    /**
     * Resolved in the constructor and used for batch sessions, statement ids and column
     * validation.
     */
    protected Class<E> entityClass;

    /**
     * E resolves only when a subclass fixes it, e.g. class UserDas extends BaseMpDasImpl<User,
     * Long> gives User.class; a direct instance has Object as supertype and leaves entityClass
     * null.
     */
    public BaseMpDasImpl() {
        ResolvableType type = ResolvableType.forClass(getClass());
        this.entityClass = (Class<E>) type.getSuperType().getGeneric(0).resolve();
    }
    
    /**
     * Turns an affected-row count into a boolean through SqlHelper, the same conversion the remove
     * and update methods apply inline.
     */
    protected static boolean retBool(Integer result) {
        return SqlHelper.retBool(result);
    }

    protected Class<E> currentModelClass() {
        return entityClass;
    }

    /**
     * Opens a batch-mode session for the entity's class; the batch methods close it with
     * try-with-resources.
     */
    protected SqlSession sqlSessionBatch() {
        return SqlHelper.sqlSessionBatch(currentModelClass());
    }

    /**
     * 获取mapperStatementId
     *
     * @param sqlMethod 方法名
     * @return 命名id
     */
    protected String sqlStatement(SqlMethod sqlMethod) {
        // Builds the mapped statement id of the entity's mapper for the given SqlMethod, for use
        // with the batch session.
        return SqlHelper.table(currentModelClass()).getSqlStatement(sqlMethod.getMethod());
    }
    
    @Override
    public T create(E entity) {
    	// The returned id is whatever the entity holds after the mapper's insert returns.
    	this.baseMapper.insert(entity);
		return entity.getId();
    }
    
	@Transactional(rollbackFor = Exception.class)
    @Override
    public boolean create(Collection<E> entityList) {
        // Uses a default batch size of 30.
        return create(entityList, 30);
    }

	@Transactional(rollbackFor = Exception.class)
    @Override
    public boolean create(Collection<E> entityList, int batchSize) {
        // A null or empty list fails with IllegalArgumentException before any session is opened.
        if (CollectionUtils.isEmpty(entityList)) {
            throw new IllegalArgumentException("Error: entityList must not be empty");
        }
        try (SqlSession batchSqlSession = sqlSessionBatch()) {
            int i = 0;
            String sqlStatement = sqlStatement(SqlMethod.INSERT_ONE);
            for (E anEntityList : entityList) {
                batchSqlSession.insert(sqlStatement, anEntityList);
                // Flushes every batchSize rows counted from zero: with 30, the first flush follows
                // the 31st insert (i = 30), the next the 61st; i >= 1 keeps i = 0 from flushing,
                // since 0 % n is 0.
                if (i >= 1 && i % batchSize == 0) {
                    batchSqlSession.flushStatements();
                }
                i++;
            }
            // Sends the rows left after the last periodic flush, e.g. rows 62 to 70 of a 70-row
            // list.
            batchSqlSession.flushStatements();
            return true;
        } catch (Throwable e) {
            // Any failure, including one raised while flushing, is rethrown as a MyBatis-Plus
            // runtime exception that carries the cause.
            throw ExceptionUtils.mpe("Error: Cannot execute saveBatch Method. Cause", e);
        }
    }
	
    @Override
    public T save(E entity) {
        // A null entity runs nothing and yields null.
        if (null != entity) {
            Class<?> cls = entity.getClass();
            TableInfo tableInfo = TableInfoHelper.getTableInfo(cls);
            // The entity class needs MyBatis-Plus table metadata with a key property; otherwise
            // save throws.
            if (null != tableInfo && StrUtil.isNotEmpty(tableInfo.getKeyProperty())) {
            	Object idVal = ReflectionKit.getFieldValue(entity, tableInfo.getKeyProperty());
                // A null or empty id means insert; any other id tries updateById first.
                if (StringUtils.checkValNull(idVal)) {
                	create(entity);
                } else {
                    /*
                     * 更新成功直接返回，失败执行插入逻辑
                     */
                    boolean updateSucc = update(entity);
					// An update that affected no rows, e.g. an id not yet in the table, falls back
					// to an insert that keeps the given id.
					if (!updateSucc) {
						create(entity);
					}
                }
            } else {
                throw ExceptionUtils.mpe("Error:  Can not execute. Could not find @TableId.");
            }
        }
        return entity == null ? null : entity.getId();
    }
    
	@Transactional(rollbackFor = Exception.class)
    @Override
    public boolean save(Collection<E> entityList) {
        return save(entityList, 30);
    }

	@Transactional(rollbackFor = Exception.class)
    @Override
    public boolean save(Collection<E> entityList, int batchSize) {
        if (CollectionUtils.isEmpty(entityList)) {
            throw new IllegalArgumentException("Error: entityList must not be empty");
        }
        // Each entity goes through save, and so through baseMapper, one at a time; this batch
        // session only receives the final flush.
        try (SqlSession batchSqlSession = sqlSessionBatch()) {
            for (E anEntityList : entityList) {
            	save(anEntityList);
            }
            batchSqlSession.flushStatements();
            return true;
        } catch (Throwable e) {
            throw ExceptionUtils.mpe("Error: Cannot execute saveOrUpdateBatch Method. Cause", e);
        }
    }
    
    
	@Override
	public boolean remove(Serializable id) {
		// Each remove returns true only when at least one row was affected.
		return SqlHelper.retBool(baseMapper.deleteById(id));
	}

	@Override
	public boolean remove(E entity) {
        // The entity itself becomes the where condition of the delete through its QueryWrapper.
        QueryWrapper<E> queryWrapper = new QueryWrapper<E>(entity);
		return SqlHelper.retBool(baseMapper.delete(queryWrapper));
	}
	
	@Override
	public boolean remove(Collection<? extends Serializable> idList) {
		return SqlHelper.retBool(baseMapper.deleteBatchIds(idList));
	}

	@Override
	public boolean remove(Map<String, Object> columnMap) {
        // An empty column map is refused, so no deleteByMap runs without conditions.
        if (ObjectUtils.isEmpty(columnMap)) {
            throw ExceptionUtils.mpe("removeByMap columnMap is empty.");
        }
		return SqlHelper.retBool(baseMapper.deleteByMap(columnMap));
	}
	
	@Override
	public boolean remove(Wrapper<E> queryWrapper) {
		return SqlHelper.retBool(baseMapper.delete(queryWrapper));
	}

	
	@Override
	public boolean update(E entity) {
		return SqlHelper.retBool(baseMapper.updateById(entity));
	}

	@Override
	public boolean update(E entity, Wrapper<E> updateWrapper) {
		return SqlHelper.retBool(baseMapper.update(entity, updateWrapper));
	}

	@Transactional(rollbackFor = Exception.class)
	@Override
	public boolean update(Collection<E> entityList) {
		return update(entityList, 30);
	}

	@Transactional(rollbackFor = Exception.class)
	@Override
	public boolean update(Collection<E> entityList, int batchSize) {
        if (CollectionUtils.isEmpty(entityList)) {
            throw new IllegalArgumentException("Error: entityList must not be empty");
        }
		try (SqlSession batchSqlSession = sqlSessionBatch()) {
			int i = 0;
			String sqlStatement = sqlStatement(SqlMethod.UPDATE_BY_ID);
			for (E anEntityList : entityList) {
				// UPDATE_BY_ID reads the entity under the Constants.ENTITY key, as updateById
				// passes it, so each row gets its own ParamMap.
				MapperMethod.ParamMap<E> param = new MapperMethod.ParamMap<>();
				param.put(Constants.ENTITY, anEntityList);
				batchSqlSession.update(sqlStatement, param);
				// Follows the same flushing cadence as batch create: every batchSize rows counted
				// from zero, then one final flush.
				if (i >= 1 && i % batchSize == 0) {
					batchSqlSession.flushStatements();
				}
				i++;
			}
			batchSqlSession.flushStatements();
			return true;
		} catch (Throwable e) {
			throw ExceptionUtils.mpe("Error: Cannot execute updateBatchById Method. Cause", e);
		}
	}

	@Override
	public E find(Serializable id) {
		return baseMapper.selectById(id);
	}

	@Override
	public List<E> find(E entity) {
		QueryWrapper<E> queryWrapper = new QueryWrapper<E>(entity);
		return baseMapper.selectList(queryWrapper);
	}


	@Override
	public List<E> find(Collection<? extends Serializable> idList) {
		return baseMapper.selectBatchIds(idList);
	}

	@Override
	public List<E> find(Map<String, Object> columnMap) {
		return baseMapper.selectByMap(columnMap);
	}

	@Override
	public List<E> find(Wrapper<E> queryWrapper) {
		return baseMapper.selectList(queryWrapper);
	}
	
	@Override
    public E findOne(Wrapper<E> queryWrapper) {
		return baseMapper.selectOne(queryWrapper);
	}
	
	@Override
	public Map<String, Object> findMap(Wrapper<E> queryWrapper) {
        List<Map<String, Object>> list = baseMapper.selectMaps(queryWrapper);
        // For a multi-row result it logs the row count and returns the first row; an empty result
        // gives null.
        if (CollectionUtil.isNotEmpty(list)) {
            int size = list.size();
            if (size > 1) {
                logger.warn(String.format("Warn: execute Method There are  %s results.", size));
            }
            return list.get(0);
        }
        return null;
	}

	@Override
	public List<Object> findObjs(Wrapper<E> queryWrapper) {
		return baseMapper.selectObjs(queryWrapper);
	}

	@Override
	public long count(E entity) {
		QueryWrapper<E> queryWrapper = new QueryWrapper<E>(entity);
		// The count passes through intValue, so it is carried as an int before being returned as
		// long.
		return baseMapper.selectCount(queryWrapper).intValue();
	}

	
	@Override
	public int count(Wrapper<E> queryWrapper) {
        // SqlHelper.retCount turns the mapper's count into the int this overload returns.
        return SqlHelper.retCount(baseMapper.selectCount(queryWrapper));
	}

	
	@Override
	public Page<E> page(Pageable pageVo) {
		// Filters and sort orders from pageVo are validated and turned into conditions before
		// paging.
		return this.page(pageVo.getCurrent(), pageVo.getSize(), fillWrapper(pageVo));
	}

	
	@Override
	public Page<E> page(Long current, Long size, Wrapper<E> queryWrapper) {
		// A null current or size defaults to page 1 with 10 rows.
		IPage<E> page = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<E>(
				ObjectUtil.defaultIfNull(current, 1L),
				ObjectUtil.defaultIfNull(size, 10L));
		IPage<E> result = baseMapper.selectPage(page , queryWrapper);
		// Copies current, pages, records and total from the MyBatis-Plus page into the project's
		// own Page type.
		Page<E> pageResult = new Page<>();
		pageResult.setCurrent(result.getCurrent());
		pageResult.setPages(result.getPages());
		pageResult.setRecords(result.getRecords());
		pageResult.setTotal(result.getTotal());
		return pageResult;
	}
	
	@Override
	public IPage<Map<String, Object>> pageMaps(Long current, Long size, Wrapper<E> queryWrapper) {
		// Unlike page, current and size are passed through with no defaults.
		IPage<Map<String, Object>> page = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>(current,
				size);
		return baseMapper.selectMapsPage(page, queryWrapper);
    }

	/**
	 * Builds the where and order-by clauses from pageVo: each filter adds one condition, joined by
	 * AND in list order, and every column name passes checkColumn first.
	 */
	protected QueryWrapper<E> fillWrapper(Pageable pageVo) {

		QueryWrapper<E> queryWrapper = new QueryWrapper<>();

		List<Filter> filters = pageVo.getFilters();

		if (CollectionUtils.isNotEmpty(filters)) {

			String fieldName = null;

			for (Filter filter : filters) {
				// A null camelToUnderline flag counts as true, so a property such as userName
				// becomes user_name before the check.
				if (pageVo.getCamelToUnderline() == null || pageVo.getCamelToUnderline()) {
					fieldName = checkColumn(StringUtils.camelToUnderline(filter.getProperty()));
				} else {
					fieldName = checkColumn(filter.getProperty());
				}

				// Operators are matched by enum name; an operator outside these ten adds no
				// condition.
				Object value = filter.getValue();

				// 根据filter的operate确定by什么执行操作
				if (Conditions.eq.name().equals(filter.getOperator().name())) {

					queryWrapper.eq(fieldName, value);

				} else if (Conditions.ne.name().equals(filter.getOperator().name())) {

					queryWrapper.ne(fieldName, value);

				} else if (Conditions.gt.name().equals(filter.getOperator().name())) {

					queryWrapper.gt(fieldName, value);

				} else if (Conditions.lt.name().equals(filter.getOperator().name())) {

					queryWrapper.lt(fieldName, value);

				} else if (Conditions.ge.name().equals(filter.getOperator().name())) {

					queryWrapper.ge(fieldName, value);

				} else if (Conditions.le.name().equals(filter.getOperator().name())) {

					queryWrapper.le(fieldName, value);

				} else if (Conditions.like.name().equals(filter.getOperator().name())) {

					queryWrapper.like(fieldName, value);

				} else if (Conditions.in.name().equals(filter.getOperator().name())) {

					// An empty collection adds no in condition at all, so the filter is dropped
					// instead of producing an empty IN list.
					if (null != value && value instanceof Collection) {

						@SuppressWarnings("unchecked")
						Collection<Object> valueColletion = (Collection<Object>) value;

						if (!valueColletion.isEmpty()) {
							queryWrapper.in(fieldName, valueColletion);
						}

					} else {

						// A value that is not a collection, null included, is passed to in as a
						// one-element value list.
						queryWrapper.in(fieldName, value);

					}

				} else if (Conditions.isNull.name().equals(filter.getOperator().name())) {

					queryWrapper.isNull(fieldName);
				} else if (Conditions.isNotNull.name().equals(filter.getOperator().name())) {

					queryWrapper.isNotNull(fieldName);
				}
			}

		}

		// Each ascending column is converted, checked and written back into the list returned by
		// getAscs before ordering.
		if (CollectionUtils.isNotEmpty(pageVo.getAscs())) {
			List<String> ascs = pageVo.getAscs();
			boolean camelToUnderline = pageVo.getCamelToUnderline() == null || pageVo.getCamelToUnderline();
			for (int idx = 0; idx < ascs.size(); idx++) {
				String column = camelToUnderline ? StringUtils.camelToUnderline(ascs.get(idx)) : ascs.get(idx);
				ascs.set(idx, checkColumn(column));
			}
			queryWrapper.orderByAsc(ascs.toArray(new String[ascs.size()]));
		}
		// Descending columns go through the same steps and are appended after the ascending ones.
		if (CollectionUtils.isNotEmpty(pageVo.getDescs())) {
			List<String> descs = pageVo.getDescs();
			boolean camelToUnderline = pageVo.getCamelToUnderline() == null || pageVo.getCamelToUnderline();
			for (int idx = 0; idx < descs.size(); idx++) {
				String column = camelToUnderline ? StringUtils.camelToUnderline(descs.get(idx)) : descs.get(idx);
				descs.set(idx, checkColumn(column));
			}
			queryWrapper.orderByDesc(descs.toArray(new String[descs.size()]));
		}

		return queryWrapper;
	}

	/**
	 * Accepts a column only when it equals, ignoring case, the table's key column or one of its
	 * field columns, and returns it as given; a null column or missing table info also ends in the
	 * exception.
	 */
	private String checkColumn(String column) {
		TableInfo tableInfo = TableInfoHelper.getTableInfo(currentModelClass());
		if (tableInfo != null && column != null) {
			if (column.equalsIgnoreCase(tableInfo.getKeyColumn())) {
				return column;
			}
			for (TableFieldInfo field : tableInfo.getFieldList()) {
				if (column.equalsIgnoreCase(field.getColumn())) {
					return column;
				}
			}
		}
		throw ExceptionUtils.mpe("Error: unknown column '%s'.", column);
	}
}
