/*
 * Downloadable background file with a link back to its owning BackgroundBean; progress of exactly
 * 100 marks it SUCCESS.
 */
package com.velnoza.logomaker.bean.entity;

import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.event.BgDownloadEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.DownloadTarget;

public class BgConfig extends DownloadTarget {
    public String filename;
    public boolean downloaded = false;
    /**
     * Back-reference to the bean; nothing in this class sets it.
     */
    public BackgroundBean owner;

    public BgConfig() {
    }

    public BgConfig(String filename) {
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return BgDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Below 100 the state is left to the base class; downloaded is not updated here.
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object event) {
        // The event argument is unused; percent alone goes to the base one-argument setPercent
        // before the same 100 check.
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
