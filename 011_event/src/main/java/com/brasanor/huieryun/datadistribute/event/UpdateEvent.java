/*
 * Update change event whose text form lists only columns flagged as changed plus the one named id.
 */
package com.brasanor.huieryun.datadistribute.event;

public class UpdateEvent extends DbChangeDataDistributeEvent {

    private static final long serialVersionUID = -7763751763795966460L;

    public UpdateEvent(String schemaName, String tableName, long executeTime) {
        super(EventType.UPDATE, schemaName, tableName, executeTime);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("columns= [");
        // Columns must be set before calling this, since the loop reads the list directly and does
        // not allow for null.
        for (Column column : columns) {
            if (column.isChanged() || "id".equals(column.getName())) {
                sb.append(column.toFullString());
            }
        }
        sb.append("]");
        return super.toString() + ", " + sb.toString();
    }

}
