package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (see {@link com.google.android.gms.ads.MobileAds}).
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
