package com.prilaren.cdn;

/**
 * One CDN source, as listed in ad.json and do.json. host serves do.json; mirrorHost serves the
 * app's files.
 */
public class CdnSource {
    public static final CdnSource GLOBAL = new CdnSource("global", "https://cdn.global.example/", "https://mirror.global.example/");
    public static final CdnSource CHINA = new CdnSource("china", "https://cdn.china.example/", "https://mirror.china.example/");

    public String name;
    public String host;
    public String mirrorHost;

    public CdnSource() {
    }

    public CdnSource(String name, String host, String mirrorHost) {
        this.name = name;
        this.host = host;
        this.mirrorHost = mirrorHost;
    }
}
