package com.velnoza.logomaker.download;

import com.velnoza.logomaker.bean.event.ImageDownloadEvent;

import java.util.List;

/**
 * The files a template still needs before the editor can open it, downloaded one after another;
 * its percent covers all of them, so it turns SUCCESS when the last one is in place.
 */
public class ImageConfig extends DownloadTarget {
    public String bgName;
    public List<String> stickerNames;
    public List<String> materailNames;
    public List<String> fontNames;
    public List<String> maskNames;
    public boolean downloaded = false;

    @Override
    public Class getDownloadEventClass() {
        return ImageDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
