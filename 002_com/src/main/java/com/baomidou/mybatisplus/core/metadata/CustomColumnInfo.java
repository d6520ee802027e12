/*
 * Describes one column for the extended table metadata, either by wrapping a TableFieldInfo or,
 * for a key column, from explicit property and column names and a reflected Field. Each getter
 * reads from the wrapped TableFieldInfo when one is present and falls back to the key values
 * otherwise. It also carries a sharding flag and a default value, which the owning table metadata
 * sets.
 */
package com.baomidou.mybatisplus.core.metadata;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Description: 扩展字段默认值和判断是否为字符串字段<br>
 */
public class CustomColumnInfo implements Serializable {

	private static final long serialVersionUID = 8550904383009293852L;

	/**
	 * Description: 是否为分片字段
	 */
	private boolean shardColumn;

	/**
	 * Description: 原始的字段信息
	 */
	private final TableFieldInfo tableFieldInfo;
	/**
	 * Description: id相关的索引
	 */
	private String keyColumn;
	private String keyProperty;
	private Class<?> keyType;
	private Field idField;

	// 默认值
	private Object defaultValue;

	public CustomColumnInfo(TableFieldInfo tableFieldInfo) {
		this.tableFieldInfo = tableFieldInfo;
	}

	/**
	 * Key-column form: tableFieldInfo stays null so every getter uses the key values, and idField
	 * must be non-null because its type becomes the property class.
	 */
	public CustomColumnInfo(String keyProperty, String keyColumn, Field idField) {
		this.keyProperty = keyProperty;
		this.keyColumn = keyColumn;
		this.keyType = idField.getType();
		this.idField = idField;
		this.tableFieldInfo = null;
	}

	public String getColumn() {
		// A column built from a TableFieldInfo always reports that object's column, even if the
		// key fields were set.
		return tableFieldInfo != null ? tableFieldInfo.getColumn() : keyColumn;
	}

	public String getProperty() {
		return tableFieldInfo != null ? tableFieldInfo.getProperty() : keyProperty;
	}

	public boolean isShardColumn() {
		return shardColumn;
	}

	public void setShardColumn(boolean isShardColumn) {
		this.shardColumn = isShardColumn;
	}

	public Class<?> getPropertyClass() {
		return tableFieldInfo != null ? tableFieldInfo.getPropertyType() : keyType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Description: 是否为字符串字段<br>
	 * 
	 * @return true为字符串类型
	 */
	public boolean isStringField() {
		// Only properties declared exactly as String count, so a field typed CharSequence or
		// Object is not treated as a string field.
		return getPropertyClass().equals(String.class);
	}

	public Field getField() {
		return tableFieldInfo != null ? tableFieldInfo.getField() : idField;
	}
}
