package com.prilaren.ad.config;

import android.content.Context;

/**
 * The ad units and enabled networks that the ad managers load from.
 */
public class AdConfig {
    public final Context context;
    public final String bannerId;
    public final String interstitialId;
    public final String rewardedId;
    public final String nativeId;
    public final String splashId;
    public final boolean enableAdmob;
    public final boolean enableFacebook;
    public final boolean enableApplovin;

    public AdConfig(Context context, String bannerId, String interstitialId, String rewardedId, String nativeId,
                    String splashId, boolean enableAdmob, boolean enableFacebook, boolean enableApplovin) {
        this.context = context;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.rewardedId = rewardedId;
        this.nativeId = nativeId;
        this.splashId = splashId;
        this.enableAdmob = enableAdmob;
        this.enableFacebook = enableFacebook;
        this.enableApplovin = enableApplovin;
    }
}
