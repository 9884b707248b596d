package com.prilaren.googleanalysis.debug.bean;

/**
 * One recorded occurrence of an event, kept in the event timeline.
 */
public class EventRecord {

    public String event;
    public String version;
    public long recordTime;

    public EventRecord() {
    }
}
