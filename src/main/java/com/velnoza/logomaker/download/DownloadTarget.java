package com.velnoza.logomaker.download;

/**
 * Something DownloadHelper fetches. The helper reports progress through setPercent and posts the
 * target's event class; each subclass marks itself SUCCESS when the percent reaches 100. The
 * fields are transient, so gson neither reads nor writes them on beans parsed from the configs.
 */
public abstract class DownloadTarget {
    public transient DownloadState downloadState = DownloadState.FAIL;
    private transient int percent;

    /**
     * Its constructor takes (Object target, Object data).
     */
    public abstract Class getDownloadEventClass();

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * event is the event about to be posted for this percent.
     */
    public void setPercent(int percent, Object event) {
        setPercent(percent);
    }

    public int getPercent() {
        return percent;
    }
}
