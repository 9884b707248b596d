package com.prilaren.crash.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * A stall of the main thread: the activity resumed last and the main thread's stack at the time.
 */
public class AnrLog {

    public String activity;
    public List<String> traces;

    public AnrLog() {
    }

    public AnrLog(String activity, StackTraceElement[] traces) {
        this.activity = activity;
        this.traces = CrashLog.toLines(traces);
    }

    /**
     * Same activity and stack.
     */
    @JsonIgnore
    public boolean equalsObj(AnrLog obj) {
        if (obj == null) return false;

        return TextUtils.equals(activity, obj.activity)
                && traces != null && traces.equals(obj.traces);
    }

    @JsonIgnore
    public String getStackTraceContent() {
        return CrashLog.joinLines("ANR in " + activity, traces);
    }
}
