/*
 * Stand-in for com.coreos.jetcd.api.WatchResponse (the etcd watch stream answer of the pre-release jetcd client
 * API that 005_huieryun is written against). Called members only.
 */
package com.coreos.jetcd.api;

import java.util.List;

public class WatchResponse {

    private final long watchId;
    private final boolean created;
    private final boolean canceled;
    private final List<Event> events;

    public WatchResponse(long watchId, boolean created, boolean canceled, List<Event> events) {
        this.watchId = watchId;
        this.created = created;
        this.canceled = canceled;
        this.events = events;
    }

    public long getWatchId() {
        return watchId;
    }

    public boolean getCreated() {
        return created;
    }

    public boolean getCanceled() {
        return canceled;
    }

    public List<Event> getEventsList() {
        return events;
    }
}
