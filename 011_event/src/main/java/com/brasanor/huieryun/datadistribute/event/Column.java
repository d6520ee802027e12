/*
 * Describes one column of a row-change event: its name, MySQL type, new and old values, and flags
 * for whether it changed and whether it belongs to the primary key.
 */
package com.brasanor.huieryun.datadistribute.event;

import java.io.Serializable;

/**
 * 〈数据变更事件中的一列〉<br>
 */
public class Column implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String mysqlType;

    private String value;

    private String oldValue;

    private boolean changed;

    private boolean primaryKey;

    /**
     * Leaves every field at its default, to be filled through setters.
     */
    public Column() {
    }

    /**
     * Leaves mysqlType null.
     */
    public Column(String name, String value, boolean changed) {
        this(name, null, value, changed);
    }

    /**
     * No constructor sets oldValue or primaryKey; they stay null and false until their setters
     * run.
     */
    public Column(String name, String mysqlType, String value, boolean changed) {
        this.name = name;
        this.mysqlType = mysqlType;
        this.value = value;
        this.changed = changed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMysqlType() {
        return mysqlType;
    }

    public void setMysqlType(String mysqlType) {
        this.mysqlType = mysqlType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Adds oldValue but leaves out the type and flags, e.g. [name=id, value=2, oldValue=1].
     */
    public String toFullString() {
        return "[name=" + name + ", value=" + value + ", oldValue=" + oldValue + "]";
    }

    @Override
    public String toString() {
        // Short form, e.g. id=2.
        return name + "=" + value;
    }
}
