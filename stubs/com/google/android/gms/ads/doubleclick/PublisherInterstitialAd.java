package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Stand-in for Google Mobile Ads' 19.x PublisherInterstitialAd (see
 * {@link com.google.android.gms.ads.MobileAds}): it behaves as the stand-in InterstitialAd.
 */
public final class PublisherInterstitialAd {
    private final InterstitialAd ad;

    public PublisherInterstitialAd(Context context) {
        ad = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(PublisherAdRequest request) {
        ad.loadAd(null);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }
}
