package com.prilaren;

import android.app.Application;

import com.prilaren.ad.AdManager;
import com.prilaren.ad.reward.RewardedAdManager;
import com.prilaren.cdn.DownloadConfig;
import com.prilaren.cdn.JsonResponseCallback;
import com.prilaren.cdn.JsonResultCallback;
import com.prilaren.feedback.FeedbackConfig;
import com.prilaren.utils.AppContextHolder;

import org.litepal.LitePal;

/**
 * The library bootstrap: sets the context holder first, then starts the CDN config and the ad
 * managers from the given config.
 */
public class AdInitializer {

    public static void init(Application application, AdConfig config,
                            JsonResultCallback resultCallback, JsonResponseCallback responseCallback) {
        AppContextHolder.context = application.getApplicationContext();
        AppContextHolder.appContext = AppContextHolder.context;
        FeedbackConfig.language = config.feedbackVersion;
        LitePal.initialize(application);

        DownloadConfig.getInstance().setPath(config.cdnPath);

        AdManager.getInstance().init(config.bannerId, config.interstitialId, config.rewardedId, config.nativeId,
                config.admobAppId, config.splashId, config.enableAdmob, config.enableFacebook, config.enableApplovin);
        RewardedAdManager.INSTANCE.init(AppContextHolder.context, config.rewardedId);
    }
}
