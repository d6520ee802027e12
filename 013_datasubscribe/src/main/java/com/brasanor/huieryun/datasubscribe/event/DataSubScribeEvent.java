/*
 * Base row-change event that carries the source schema, table, execute time and change type, plus
 * a column list that subclasses may fill or bypass.
 */
package com.brasanor.huieryun.datasubscribe.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSubScribeEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    private String schemaName;
    private String tableName;
    /**
     * Logical-delete flag; it stays 0 unless set, as the canal handler does for an update that
     * turns a "dr" column from "0" to "1".
     */
    private int dr;
    private long executeTime;

    private EventType eventType;

    /**
     * Protected so UpdateEvent can read it in toString; InsertEvent and DeleteEvent override
     * addColumn, so for them this list stays empty.
     */
    protected List<Column> columns = new ArrayList<>();

    public DataSubScribeEvent(EventType eventType, String schemaName, String tableName, long executeTime) {
        this.eventType = eventType;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.executeTime = executeTime;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public EventType getEventType() {
        return eventType;
    }

    public int getDr() {
        return dr;
    }

    public void setDr(int dr) {
        this.dr = dr;
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    /**
     * Returns the field itself, so callers share and can change the event's column list.
     */
    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return "DataSubScribeEvent [eventType=" + eventType + ", schemaName=" + schemaName + ", tableName=" + tableName + ", executeTime=" + executeTime + "]";
    }

    protected String values(){
       return "columns= " + columns.toString();
    }
    
}
