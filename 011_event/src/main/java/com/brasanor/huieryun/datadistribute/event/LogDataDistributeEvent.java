/*
 * Log event holding raw content lines under a caller-chosen type, plus a log time that stays 0
 * until setLogTime is called.
 */
package com.brasanor.huieryun.datadistribute.event;

import java.util.List;

public class LogDataDistributeEvent extends DataDistributeEvent {

    private static final long serialVersionUID = 7037753850718866303L;
    private List<String> contents;

    private long logTime;

    public LogDataDistributeEvent(EventType eventType, List<String> contents) {
        super(eventType);
        this.contents = contents;
    }

    public final List<String> getContents() {
        return contents;
    }

    public final long getLogTime() {
        return logTime;
    }

    public final void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    @Override
    public String toString() {
        // Shows at most the first ten lines, so 25 lines print entries 0 to 9, and skips contents
        // or type when either is null.
        return "LogDataDistributeEvent [" + (contents != null ? "contents=" + contents.subList(0, Math.min(contents.size(), 10)) + ", " : "")
                + "logTime=" + logTime + ", " + (eventType != null ? "eventType=" + eventType : "") + "]";
    }

}
