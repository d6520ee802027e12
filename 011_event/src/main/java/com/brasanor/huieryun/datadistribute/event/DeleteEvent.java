/*
 * Delete change event; besides the inherited columns it carries a deleteAll flag, false until set,
 * and its text form appends the full column list.
 */
package com.brasanor.huieryun.datadistribute.event;

public class DeleteEvent extends DbChangeDataDistributeEvent {

    private static final long serialVersionUID = 6485727630464652559L;
    private boolean deleteAll;

    public DeleteEvent(String schemaName, String tableName, long executeTime) {
        super(EventType.DELETE, schemaName, tableName, executeTime);
    }

    public boolean isDeleteAll() {
        return deleteAll;
    }

    public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + values();
    }
}
