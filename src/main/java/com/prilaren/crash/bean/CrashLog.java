package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;

/**
 * One crash or ANR entry of CrashRecorder; repeats of the same exception or stall update it.
 */
public class CrashLog {

    /**
     * 0 = crash (exception is set), 1 = ANR (anr is set).
     */
    public int type;
    public long lastCrashTime;
    public int crashCount;
    public boolean resolved;

    public ExceptionLog exception;
    public AnrLog anr;

    public CrashLog() {
    }

    /**
     * The exception's or the ANR's trace, by type; empty when that part is missing.
     */
    @JsonIgnore
    public String getStackTraceContent() {
        if (type == 0) {
            return exception != null ? exception.getStackTraceContent() : "";
        }
        return anr != null ? anr.getStackTraceContent() : "";
    }

    /**
     * Frames are kept as text lines, so a record reads back from JSON unchanged.
     */
    static List<String> toLines(StackTraceElement[] traces) {
        List<String> lines = new LinkedList<>();
        if (traces != null) {
            for (StackTraceElement element : traces) {
                lines.add(String.valueOf(element));
            }
        }
        return lines;
    }

    static String joinLines(String head, List<String> lines) {
        StringBuilder builder = new StringBuilder(head == null ? "" : head);
        if (lines != null) {
            for (String line : lines) {
                builder.append("\n\tat ").append(line);
            }
        }
        return builder.toString();
    }
}
