/*
 * A JSON bean that pairs a version string with an event name; the active flag is marked
 * @JsonIgnore so it stays out of the JSON and only tracks selection state.
 */
package com.prilaren.googleanalysis.debug.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class VersionEvent {

    public String version;
    public String event;

    @JsonIgnore
    public boolean active;

    public VersionEvent() {
    }

    public VersionEvent(String version, String event) {
        this.version = version;
        this.event = event;
    }

    @JsonIgnore
    public boolean equalsObj(VersionEvent obj) {
        if (obj == null) return false;

        if (version != null && version.equals(obj.version)) {
            if (event != null && event.equals(obj.event)) {
                return true;
            }
        }

        return false;
    }
}
