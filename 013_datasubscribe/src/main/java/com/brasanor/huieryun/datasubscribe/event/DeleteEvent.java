/*
 * Delete event whose columns hold the row as it was before deletion, kept in their own list.
 */
package com.brasanor.huieryun.datasubscribe.event;

import java.util.ArrayList;
import java.util.List;

public class DeleteEvent extends DataSubScribeEvent {

    private List<Column> deletColumns = new ArrayList<>();

    public DeleteEvent(String schemaName, String tableName, long executeTime) {
        super(EventType.DELETE, schemaName, tableName, executeTime);
    }

    /**
     * Sends columns away from the inherited list, so getColumns() stays empty and
     * getDeletColumns() holds the data.
     */
    @Override
    public void addColumn(Column column) {
        deletColumns.add(column);
    }

    public List<Column> getDeletColumns() {
        return deletColumns;
    }

    @Override
    public String toString() {
        return "DeleteEvent commons : " + super.toString() + "[deletColumns=" + deletColumns + "]";
    }
}
