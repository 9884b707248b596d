package com.prilaren.crash.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * An uncaught exception: its class, message and stack frames.
 */
public class ExceptionLog {

    public String exceptionClass;
    public String message;
    public List<String> traces;

    public ExceptionLog() {
    }

    public ExceptionLog(String exceptionClass, String message, StackTraceElement[] traces) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.traces = CrashLog.toLines(traces);
    }

    /**
     * Same class, message and stack.
     */
    @JsonIgnore
    public boolean equalsObj(ExceptionLog obj) {
        if (obj == null) return false;

        return TextUtils.equals(exceptionClass, obj.exceptionClass)
                && TextUtils.equals(message, obj.message)
                && traces != null && traces.equals(obj.traces);
    }

    @JsonIgnore
    public String getStackTraceContent() {
        return CrashLog.joinLines(exceptionClass + ": " + message, traces);
    }
}
