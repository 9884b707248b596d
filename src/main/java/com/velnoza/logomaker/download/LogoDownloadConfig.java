package com.velnoza.logomaker.download;

import com.velnoza.logomaker.bean.event.LogoDownloadEvent;

/**
 * A template JSON that is not in the assets, such as "logo12.json".
 */
public class LogoDownloadConfig extends DownloadTarget {
    public String filename;

    public LogoDownloadConfig(String filename) {
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return LogoDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
