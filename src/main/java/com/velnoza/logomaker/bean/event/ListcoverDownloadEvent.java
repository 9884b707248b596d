/*
 * A DownloadEvent subtype that adds no state and forwards its tag and data unchanged.
 */
package com.velnoza.logomaker.bean.event;

import com.velnoza.logomaker.download.DownloadEvent;

public class ListcoverDownloadEvent extends DownloadEvent {
    public ListcoverDownloadEvent(Object tag, Object data) {
        super(tag,data);
    }
}
