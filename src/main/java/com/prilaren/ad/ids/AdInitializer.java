package com.prilaren.ad.ids;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.listener.AdDismissCallback;

/**
 * Builds the ad requests and keeps one interstitial loaded for showAd.
 */
public class AdInitializer {
    private static final AdInitializer INSTANCE = new AdInitializer();

    private InterstitialAd interstitialAd;
    private AdDismissCallback dismissCallback;

    public static AdInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AdManager.getInstance().getAdLoader().interstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next one is loaded as soon as the shown ad is closed.
                interstitialAd.loadAd(getAdRequest());
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                    dismissCallback = null;
                }
            }
        });
        interstitialAd.loadAd(getAdRequest());
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public AdRequest createAdRequest() {
        return getAdRequest();
    }

    public AdRequest buildAdRequest() {
        return getAdRequest();
    }

    /**
     * Shows the loaded interstitial and returns true; the callback fires when it is dismissed.
     * Returns false, and starts a new load, when no ad is ready.
     */
    public boolean showAd(AdDismissCallback callback, Activity activity) {
        if (interstitialAd == null) return false;
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(getAdRequest());
            return false;
        }
        dismissCallback = callback;
        interstitialAd.show();
        return true;
    }
}
