package com.velnoza.logomaker.download;

/**
 * FAIL also means "not on disk and not downloading", so a FAIL state is what starts a download.
 */
public enum DownloadState {
    SUCCESS, FAIL, ING
}
