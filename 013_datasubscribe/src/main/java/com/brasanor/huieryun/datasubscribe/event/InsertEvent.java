/*
 * Insert event whose columns hold the newly written row values, in a list separate from the base
 * class list.
 */
package com.brasanor.huieryun.datasubscribe.event;

import java.util.ArrayList;
import java.util.List;

public class InsertEvent extends DataSubScribeEvent {

    private List<Column> insertColumns = new ArrayList<>();

    public InsertEvent(String schemaName, String tableName, long executeTime) {
        super(EventType.INSERT, schemaName, tableName, executeTime);
    }

    public List<Column> getInsertColumns() {
        return insertColumns;
    }

    /**
     * Overrides the base method so columns go only to insertColumns, and the inherited
     * getColumns() stays empty.
     */
    @Override
    public void addColumn(Column column) {
        insertColumns.add(column);
    }

    @Override
    public String toString() {
        return "InsertEvent commons : " + super.toString() + "[insertColumns=" + insertColumns + "]";
    }
}
