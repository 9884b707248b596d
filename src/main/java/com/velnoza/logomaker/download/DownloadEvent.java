package com.velnoza.logomaker.download;

/**
 * Posted on EventBus at each progress step, at success and at failure of a download; subscribers
 * read the target's downloadState and percent. data is the file the download writes.
 */
public class DownloadEvent {
    public final Object target;
    public final Object data;

    public DownloadEvent(Object target, Object data) {
        this.target = target;
        this.data = data;
    }
}
