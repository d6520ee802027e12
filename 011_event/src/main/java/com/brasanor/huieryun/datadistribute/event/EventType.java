/*
 * Change and log event kinds, each pairing a numeric value with a lowercase name used for lookup.
 */
package com.brasanor.huieryun.datadistribute.event;

public enum EventType {
    INSERT(1, "insert"), UPDATE(2, "update"), DELETE(3, "delete"), DELOGIC(4, "delogic"),
    FRONTEND_BURYING_POINT_LOG(5,"frontend_buriedpoint_log"),
    OPERATION_LOG(6,"operate_log"),AUDIT_LOG(7,"audit_log");


    private int value;
    private String name;

    private EventType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Matches the lowercase name, ignoring case, not the constant name, so "OPERATE_LOG" gives
     * OPERATION_LOG while "OPERATION_LOG" returns null, as does a null argument.
     */
    public static EventType getEventTypeByName(String name) {
        for (EventType event : EventType.values()) {
            if (event.name.equalsIgnoreCase(name)) {
                return event;
            }
        }
        return null;
    }
}
