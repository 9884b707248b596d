/*
 * A DownloadEvent subtype with no state of its own, forwarding tag and data to the parent.
 */
package com.velnoza.logomaker.bean.event;

import com.velnoza.logomaker.download.DownloadEvent;

public class CustomImageDownloadEvent extends DownloadEvent {
    public CustomImageDownloadEvent(Object tag, Object data) {
        super(tag,data);
    }
}
