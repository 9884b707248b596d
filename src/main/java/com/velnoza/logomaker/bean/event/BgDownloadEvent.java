/*
 * A DownloadEvent subtype that adds no state and forwards its tag and data unchanged.
 */
package com.velnoza.logomaker.bean.event;

import com.velnoza.logomaker.download.DownloadEvent;

public class BgDownloadEvent extends DownloadEvent {
    public BgDownloadEvent(Object tag, Object data) {
        super(tag,data);
    }
}
