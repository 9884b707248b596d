package com.velnoza.logomaker.download;

import com.velnoza.logomaker.bean.event.CustomImageDownloadEvent;

/**
 * The files of one live-rendered list cell; pos is the cell to refresh when they are in place.
 */
public class CustomImageConfig extends ImageConfig {
    public int pos;

    @Override
    public Class getDownloadEventClass() {
        return CustomImageDownloadEvent.class;
    }
}
