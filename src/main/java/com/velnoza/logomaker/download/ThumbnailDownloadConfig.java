package com.velnoza.logomaker.download;

import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;

/**
 * A small preview image. type picks its folder in ResManager.downloadThumbnail: 1 sticker,
 * 3 background, 4 material, 5 group icon, 6 and 7 font image normal and selected.
 */
public class ThumbnailDownloadConfig extends DownloadTarget {
    public String filename;
    public int type;

    public ThumbnailDownloadConfig(String filename, int type) {
        this.filename = filename;
        this.type = type;
    }

    @Override
    public Class getDownloadEventClass() {
        return ThumbnailDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
