package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for Google Mobile Ads' 19.x RewardedAd (see {@link MobileAds}): a load fails with
 * "no fill" unless a test turned fill on; show() of a loaded ad opens it, grants one reward and
 * closes it.
 */
public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = MobileAds.isTestAdsFill();
        if (loaded) {
            callback.onRewardedAdLoaded();
        } else {
            callback.onRewardedAdFailedToLoad(LoadAdError.noFill());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
            @Override
            public String getType() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        callback.onRewardedAdClosed();
    }
}
