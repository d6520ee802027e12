/*
 * Serializable base for distributed events, holding only the event type, which subclasses pass in
 * and may later reassign.
 */
package com.brasanor.huieryun.datadistribute.event;

import java.io.Serializable;

public abstract class DataDistributeEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    protected EventType eventType;


    public DataDistributeEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

}
