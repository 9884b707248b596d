package com.prilaren;

import com.prilaren.feedback.VersionType;

/**
 * The library's global configuration, handed to AdInitializer.init. The ad values go to the ad
 * managers, cdnPath is the app's folder on the CDN and feedbackVersion picks the feedback replies.
 */
public class AdConfig {
    public final String bannerId;
    public final String interstitialId;
    public final String rewardedId;
    public final String nativeId;
    public final boolean enableAdmob;
    public final boolean enableFacebook;
    public final boolean enableApplovin;
    public final String splashId;
    public final String admobAppId;
    public final String appToken;
    public final String appSecret;
    public final String cdnPath;
    public final VersionType feedbackVersion;

    public AdConfig(String bannerId, String interstitialId, String rewardedId, String nativeId,
                    boolean enableAdmob, boolean enableFacebook, boolean enableApplovin,
                    String splashId, String admobAppId, String appToken, String appSecret,
                    String cdnPath, VersionType feedbackVersion) {
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.rewardedId = rewardedId;
        this.nativeId = nativeId;
        this.enableAdmob = enableAdmob;
        this.enableFacebook = enableFacebook;
        this.enableApplovin = enableApplovin;
        this.splashId = splashId;
        this.admobAppId = admobAppId;
        this.appToken = appToken;
        this.appSecret = appSecret;
        this.cdnPath = cdnPath;
        this.feedbackVersion = feedbackVersion;
    }
}
