/*
 * Insert change event that starts with type INSERT; its text form is the base summary followed by
 * every column.
 */
package com.brasanor.huieryun.datadistribute.event;

public class InsertEvent extends DbChangeDataDistributeEvent {

    private static final long serialVersionUID = -1692430710743330454L;

    public InsertEvent(String schemaName, String tableName, long executeTime) {

        super(EventType.INSERT, schemaName, tableName, executeTime);
    }

    @Override
    public String toString() {
        return super.toString() + ", " + values();
    }
}
