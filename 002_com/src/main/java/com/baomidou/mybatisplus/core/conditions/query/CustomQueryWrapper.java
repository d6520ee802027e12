/*
 * Keeps blank string fields of an entity and empty condition values from turning into SQL
 * conditions. setEntity looks up the extended table metadata by the entity's class name, sets
 * every blank String field to null, then hands the entity to the parent. addCondition switches off
 * any condition whose value is empty before delegating. The entity constructors call setEntity
 * before initNeed, and the column variant calls select only after both.
 */
package com.baomidou.mybatisplus.core.conditions.query;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.enums.SqlKeyword;
import com.baomidou.mybatisplus.core.metadata.CustomColumnInfo;
import com.baomidou.mybatisplus.core.metadata.CustomTableInfo;
import com.brasanor.huieryun.ds.BaseEoUtil;

import java.lang.reflect.Field;

/**
 * Description: 增强{@code mybatis-plus} 的 {@link QueryWrapper}实现<br>
 * 
 * @param <T> 操作实体类
 */
public class CustomQueryWrapper<T> extends QueryWrapper<T> {

	public CustomQueryWrapper() {
		super();
	}

	/**
	 * Description: 初始化一个条件类
	 * 
	 * @param tClass 操作实体类
	 */
	public CustomQueryWrapper(Class<T> tClass) {
		super.setEntityClass(tClass);
	}

	/**
	 * Description: 自动填充查询添加 <br>
	 *
	 * @param entity 自动填充查询的实体
	 */
	public CustomQueryWrapper(T entity) {
		setEntity(entity);
		// 更新mybatis-plus初始化逻辑
		super.initNeed();
	}

	/**
	 * Description: 实体对象自动填充查询+选择需要的列 <br>
	 * 
	 * @param entity  自动填充查询的实体
	 * @param columns 所需要的列
	 */
	public CustomQueryWrapper(T entity, String... columns) {
		setEntity(entity);
		super.initNeed();
		select(columns);
	}

	@Override
	public QueryWrapper<T> setEntity(T entity) {
		/*
		 * 字符串处理，增加查询排除 mybatis-plus是使用反射获取的字段不为null就会拼装成SQL条件 故对象属性的字符串属性值为空字符串 就排除
		 */
		CustomTableInfo tableInfo = BaseEoUtil.tableInfo(entity.getClass().getName());
		// With no extended metadata for the class, the entity is passed on untouched; the entity
		// itself must not be null, since its class is read first.
		if (ObjectUtil.isNotNull(tableInfo)) {
			tableInfo.getColumns()
					.forEach(customColumnInfo -> {
						// 是否为字符串字段
						if (customColumnInfo.isStringField()) {
							Field field = customColumnInfo.getField();
							// String fields may be private, so access is opened before reading and
							// writing the value.
							field.setAccessible(true);
							try {
								Object value = field.get(entity);
								// 是不是空字符串，如果是将字段设为null，反射会忽略null的值
								if (value != null && StrUtil.isBlankIfStr(value)) {
									field.set(entity, null);
								}

							} catch (IllegalAccessException e) {
							}
						}
					});
		}
		return super.setEntity(entity);
	}

	/*
	 * 条件的封装类 ,增加条件排除，值为空时不添加条件
	 * 核心条件判断也是在这里
	 */
	@Override
	protected QueryWrapper<T> addCondition(boolean condition, String column, SqlKeyword sqlKeyword, Object val) {
		// 如果查询条件为空就排除
		if (ObjectUtil.isEmpty(val)) {
			// An empty value is null, an empty string, or an empty collection, map or array, e.g.
			// eq("name", "") adds no condition even when the caller passed true.
			condition = false;
		}
		return super.addCondition(condition, column, sqlKeyword, val);
	}
}
