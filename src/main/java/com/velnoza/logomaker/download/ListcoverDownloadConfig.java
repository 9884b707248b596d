package com.velnoza.logomaker.download;

import com.velnoza.logomaker.bean.event.ListcoverDownloadEvent;

/**
 * A template cover shown in the lists, such as "logo_thumbnail_12.webp".
 */
public class ListcoverDownloadConfig extends DownloadTarget {
    public String filename;

    @Override
    public Class getDownloadEventClass() {
        return ListcoverDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
