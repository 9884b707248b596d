/*
 * Singleton that keeps one Google Mobile Ads rewarded ad loaded and shows it on demand. init must
 * run first to set the context and unit id, and it loads the first ad. show either displays a
 * loaded ad or returns false. When no ad object exists, show also starts a new load. Another ad is
 * requested after each close or show failure, and a load failure nulls the field so the next show
 * begins a fresh load.
 */
package com.prilaren.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.prilaren.ad.ids.AdInitializer;

/**
 * Loads and shows rewarded ads.
 */
public class RewardedAdManager {
    private static final String LOG_TAG = "a";
    public static final RewardedAdManager INSTANCE = new RewardedAdManager();
    private Context context;
    /**
     * Null before the first load and after a load failure; each loadAd call replaces it with a new
     * instance.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    private String adUnitId;

    private RewardedAdManager() {
    }

    public void init(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        loadAd();
    }

    public void loadAd() {
        rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(
                context,
                adUnitId
        );
        RewardedAdLoadCallback loadCallback =
                new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        super.onRewardedAdFailedToLoad(loadAdError);
                        Log.e(LOG_TAG, "onRewardedAdFailedToLoad:" + loadAdError.toString());
                        // Clearing the field lets show detect the failure and request a new ad.
                        rewardedAd = null;
                    }
                };
        rewardedAd.loadAd(AdInitializer.getInstance().getAdRequest(), loadCallback);
    }

    /**
     * Shows the loaded rewarded ad; returns false when no ad is ready.
     */
    public boolean show(Activity activity, RewardedAdCallback callback) {
        // Covers both the never-initialized and the failed-load cases; it returns false after
        // starting a load, so the caller has to retry later.
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't inited yet.");
            loadAd();
            return false;
        }
        // An ad object that is still loading yields false without starting another load.
        if (rewardedAd.isLoaded()) {
            com.google.android.gms.ads.rewarded.RewardedAdCallback adCallback =
                    new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            //预加载接下来的激励
                            loadAd();
                        }

                        @Override
                        public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem item) {
                            // callback comes from this show call and must be non-null when the
                            // reward is earned.
                            callback.onRewarded();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError error) {
                            super.onRewardedAdFailedToShow(error);
                            Log.e(LOG_TAG, "onRewardedAdFailedToShow: " + error.getMessage());
                            loadAd();
                        }
                    };
            rewardedAd.show(activity, adCallback);
            return true;
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            return false;
        }
    }
}
