/*
 * Stand-in for com.coreos.jetcd.api.Event (the etcd mvccpb.Event message of the pre-release jetcd client API
 * that 005_huieryun is written against). Called members only.
 */
package com.coreos.jetcd.api;

public class Event {

    public enum EventType {
        PUT, DELETE
    }

    private final EventType type;

    private final KeyValue kv;

    public Event(EventType type, KeyValue kv) {
        this.type = type;
        this.kv = kv;
    }

    public EventType getType() {
        return type;
    }

    public KeyValue getKv() {
        return kv;
    }
}
