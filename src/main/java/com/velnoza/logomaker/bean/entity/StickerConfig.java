/*
 * Downloadable sticker file with a link back to its owning Sticker; progress of exactly 100 marks
 * it SUCCESS.
 */
package com.velnoza.logomaker.bean.entity;

import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.event.StickerDownloadEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.DownloadTarget;

public class StickerConfig extends DownloadTarget {
    public String filename;
    public boolean downloaded = false;
    /**
     * Back-reference to the sticker; nothing in this class sets it.
     */
    public Sticker owner;

    public StickerConfig() {
    }

    public StickerConfig(String filename) {
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return StickerDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Values below 100 leave the state to the base class; downloaded is not updated here.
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
