/*
 * Update event that keeps its columns, each with an old and a new value, in the inherited base
 * list.
 */
package com.brasanor.huieryun.datasubscribe.event;

public class UpdateEvent extends DataSubScribeEvent {

    public UpdateEvent(String schemaName, String tableName, long executeTime) {
        super(EventType.UPDATE, schemaName, tableName, executeTime);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("columns= [");
        for (Column column : columns) {
            // Prints only changed columns and the "id" column, so logs show the key and the diff.
            if (column.isChanged() || "id".equals(column.getName())) {
                sb.append(column.toFullString());
            }
        }
        sb.append("]");
        return super.toString() + ", " + sb.toString();
    }

}
