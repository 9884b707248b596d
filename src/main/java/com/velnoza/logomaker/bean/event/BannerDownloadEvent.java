/*
 * A DownloadEvent subtype that adds no state and passes its tag and data to the parent
 * constructor.
 */
package com.velnoza.logomaker.bean.event;

import com.velnoza.logomaker.download.DownloadEvent;

public class BannerDownloadEvent extends DownloadEvent {
    public BannerDownloadEvent(Object tag, Object data) {
        super(tag,data);
    }
}
