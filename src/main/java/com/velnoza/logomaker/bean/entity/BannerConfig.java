/*
 * Downloadable banner file; a progress value of exactly 100 switches its download state to
 * SUCCESS.
 */
package com.velnoza.logomaker.bean.entity;

import com.velnoza.logomaker.bean.event.BannerDownloadEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.DownloadTarget;

public class BannerConfig extends DownloadTarget {
    public String filename;
    public boolean downloaded = false;

    public BannerConfig() {
    }

    public BannerConfig(String filename) {
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return BannerDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Any value below 100 leaves downloadState as the base class set it; downloaded is never
        // changed here.
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object event) {
        // event is dropped; only percent reaches the base one-argument setPercent, then the same
        // 100 check applies.
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
