/*
 * Holds one app version and its distinct event names; Jackson maps the public fields, while
 * @JsonIgnore keeps the selection flags and helper methods out of the JSON. activeEvents and the
 * event flags record which events are selected, and getActiveEvents returns those, or the whole
 * list when none is selected.
 */
package com.prilaren.googleanalysis.debug.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;

public class VersionRecord {

    public String version;

    public List<VersionEvent> eventList;

    @JsonIgnore
    public boolean active;

    @JsonIgnore
    public synchronized void addEvent(VersionEvent event) {
        if (eventList == null) eventList = new LinkedList<>();

        if (isEventExist(event.event)) return;
        eventList.add(event);
    }

    @JsonIgnore
    public synchronized void addEvent(String event) {
        if (eventList == null) eventList = new LinkedList<>();

        if (isEventExist(event)) return;
        eventList.add(new VersionEvent(version, event));
    }

    @JsonIgnore
    public boolean isEventExist(String e) {
        if (eventList == null) return false;

        for (VersionEvent ve : eventList) {
            if (!TextUtils.isEmpty(ve.event)) {
                if (ve.event.equals(e)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets this record's active flag. Deactivating clears every event;
     * activating marks every event active only when none is active yet.
     */
    @JsonIgnore
    public void activeEvents(boolean action) {
        this.active = action;

        if (eventList == null) return;

        if (!action || !hasActiveEvents()) {
            for (VersionEvent e : eventList) {
                e.active = action;
            }
        }
    }

    @JsonIgnore
    public boolean hasActiveEvents() {
        if (eventList != null) {
            for (VersionEvent e : eventList) {
                if (e.active) {
                    return true;
                }
            }
        }

        return false;
    }

    @JsonIgnore
    public List<VersionEvent> getActiveEvents() {
        List<VersionEvent> results = new LinkedList<>();

        if (eventList != null) {
            for (VersionEvent e : eventList) {
                if (e.active) {
                    results.add(e);
                }
            }
        }

        return results.size() > 0 ? results : eventList;
    }
}
