/*
 * Abstract base for row-change events that carries schema, table, execution time and a column
 * list; subclasses fix the initial type, and setDr can later override it.
 */
package com.brasanor.huieryun.datadistribute.event;

import java.util.ArrayList;
import java.util.List;

public abstract class DbChangeDataDistributeEvent extends DataDistributeEvent {
    private static final long serialVersionUID = 1L;
    private String schemaName;
    private String tableName;
    private int dr;
    private long executeTime;
    protected List<Column> columns;


    public DbChangeDataDistributeEvent(EventType eventType, String schemaName,
                                       String tableName, long executeTime) {
        super(eventType);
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

    public int getDr() {
        return dr;
    }

    /**
     * Values 1 and 2 switch the event type to DELOGIC or DELETE; any other value is stored without
     * touching the type, and the concrete subclass never changes.
     */
    public void setDr(int dr) {
        switch (dr) {
            case 1:
                this.eventType = EventType.DELOGIC;
                break;
            case 2:
                this.eventType = EventType.DELETE;
                break;
        }
        this.dr = dr;
    }


    /**
     * The list is created lazily, so getColumns returns null until addColumn or setColumns runs.
     */
    public void addColumn(Column column) {
        if (columns == null) {
            columns = new ArrayList<>();
        }
        columns.add(column);
    }

    public List<Column> getColumns() {
        return columns;
    }


    public final void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    @Override
    public String toString() {

        // Leaves out dr and columns; subclasses append their column text via values().
        return "DataDistributeEvent [eventType=" + eventType + ", schemaName="
                + schemaName + ", tableName=" + tableName + ", executeTime="
                + executeTime + "]";
    }

    protected String values() {
        return "columns= "+this.columns;
    }

}
