package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (see {@link MobileAds}).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
