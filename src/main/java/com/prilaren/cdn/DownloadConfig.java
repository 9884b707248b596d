package com.prilaren.cdn;

import java.io.IOException;

/**
 * Where the app's files are downloaded from: builds their URLs on the current CDN source, and
 * hands download errors to CdnSwitcher, which moves to the next source and, when all are spent,
 * calls the registered callback.
 */
public class DownloadConfig implements CdnSwitcher.CdnSwitchListener {
    public static final boolean DEBUG = false;

    private static DownloadConfig instance;

    private final CdnSwitcher switcher;
    private volatile CdnSource source;
    private String path = "";
    private SimpleCallback callback;

    private DownloadConfig() {
        switcher = new CdnSwitcher();
        switcher.setListener(this);
        source = switcher.findSource("");
    }

    public static synchronized DownloadConfig getInstance() {
        if (instance == null) {
            instance = new DownloadConfig();
        }
        return instance;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * relPath on the current source: its mirror host when useMirror is true, else its host.
     */
    public String getUrl(boolean useMirror, String relPath) {
        CdnSource current = source;
        return (useMirror ? current.mirrorHost : current.host) + path + "/" + relPath;
    }

    public String getUserAgent() {
        return switcher.getUserAgent();
    }

    /**
     * e is the failure of a request that got no response (code -1), or null with the HTTP code
     * of an unsuccessful response.
     */
    public void reportError(IOException e, int code, String url) {
        switcher.handleError(e, code);
    }

    public void registerCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSourceSwitched(CdnSource source) {
        this.source = source;
    }

    @Override
    public void onSourceExhausted() {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
