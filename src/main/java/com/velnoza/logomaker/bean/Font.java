/*
 * Downloadable font whose progress updates set its state to SUCCESS once they reach 100 percent.
 */
package com.velnoza.logomaker.bean;

import com.velnoza.logomaker.bean.event.FontDownloadEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.DownloadTarget;

public class Font extends DownloadTarget {
    public String fontName;
    public String fontZipName;
    public String fontFileName;
    public boolean isVip;
    public boolean downloaded = false;

    @Override
    public Class getDownloadEventClass() {
        return FontDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Only exactly 100 sets SUCCESS; other values leave downloadState as the base class set
        // it, and the downloaded flag is never touched here.
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object event) {
        // The event argument is unused; only percent reaches the base one-argument setPercent.
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
