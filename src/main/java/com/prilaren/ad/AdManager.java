/*
 * Singleton facade that starts each enabled ad SDK, builds the AdConfig and then forwards ad
 * display to the listener-package AdManager. init must run before showAd, which returns false
 * until then. init reads its context from AppContextHolder.context, so that must already be set.
 */
package com.prilaren.ad;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.prilaren.ad.config.AdConfig;
import com.prilaren.ad.ids.AdInitializer;
import com.prilaren.ad.listener.AdDismissCallback;
import com.prilaren.ad.listener.AdTag;
import com.prilaren.utils.AppContextHolder;

public class AdManager {


    /**
     * Created eagerly at class load and never replaced, since the constructor is private.
     */
    private static AdManager instance = new AdManager();


    private Context context;
    private AdConfig adLoader;

    private boolean initialized = false;


    private AdManager() {
    }


    public static AdManager getInstance() {
        return instance;
    }


    /**
     * admobAppId goes only to MobileAds.initialize and is not kept in AdConfig; calling init again
     * replaces the config and calls the enabled SDK initializers again.
     */
    public void init(String admobBannerId, String admobInterstitialId, String admobRewardedId, String admobNativeId,
                     String admobAppId, String admobSplashId,
                     boolean enableAdmob, boolean enableFacebook, boolean enableApplovin) {
        this.context = AppContextHolder.context;
        this.adLoader = new AdConfig(context, admobBannerId, admobInterstitialId, admobRewardedId, admobNativeId, admobSplashId, enableAdmob, enableFacebook, enableApplovin);
        if (enableAdmob) {
            MobileAds.initialize(context, admobAppId);
        }
        if (enableFacebook) {
            AudienceNetworkAds.initialize(context);
        }
        if (enableApplovin) {
            AppLovinSdk.initializeSdk(context);
        }

        // Failures in either setup call are only printed; finally still sets initialized, so
        // showAd delegates even after a failed setup.
        try {
            AdInitializer.getInstance().init(context);
            com.prilaren.ad.listener.AdManager.getInstance().init();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            initialized = true;
        }
    }


    public boolean showAd(View root, AdTag tag, AdDismissCallback callback) {
        if (!initialized) return false;
        return com.prilaren.ad.listener.AdManager.getInstance().showAd(root, tag, callback);
    }


    public Context getContext() {
        return context;
    }


    public AdConfig getAdLoader() {
        return adLoader;
    }

}
