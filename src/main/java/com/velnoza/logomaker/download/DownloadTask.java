package com.velnoza.logomaker.download;

import java.io.File;

/**
 * One file to fetch for a target. A target that waits for several files gets one task per file,
 * each with the file count and its index, so its percent runs once from 0 to 100 over all of them.
 */
public class DownloadTask {
    final String url;
    final File file;
    final DownloadTarget target;
    private int count = 1;
    private int index = 0;

    public DownloadTask(String url, File file, DownloadTarget target) {
        this.url = url;
        this.file = file;
        this.target = target;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * For example, the second of three files at 50% gives (1 * 100 + 50) / 3 = 50.
     */
    int totalPercent(int filePercent) {
        return (index * 100 + filePercent) / count;
    }
}
