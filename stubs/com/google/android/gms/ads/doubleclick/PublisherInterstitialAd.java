package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for Google Mobile Ads' 19.x PublisherInterstitialAd (see {@link MobileAds}): a load
 * fails with "no fill" unless a test turned fill on; show() of a loaded ad opens and closes it at
 * once.
 */
public final class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        loaded = MobileAds.isTestAdsFill();
        if (adListener == null) return;
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
