package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' 19.x RewardedAdLoadCallback (see
 * {@link com.google.android.gms.ads.MobileAds}).
 */
public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(LoadAdError error) {
    }
}
