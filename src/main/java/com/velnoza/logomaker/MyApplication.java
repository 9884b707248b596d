/*
 * Sets up process-wide services when the app process starts. onCreate publishes the application
 * context and instance in static fields. It then initializes event tracking, a native shader
 * library (recording a load failure instead of crashing), ads, key-value storage, remote config,
 * billing, debug tools and the image loader, and finally runs further service setup on a worker
 * thread. A lifecycle callback keeps a weak reference to the most recently resumed activity. The
 * download-config callback uses that reference to show an error dialog on the main thread when the
 * activity is on top. attachBaseContext installs multidex before any of this runs.
 */
package com.velnoza.logomaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.velnoza.logomaker.dialog.CdnErrorDialog;
import com.velnoza.logomaker.manager.AppStateManager;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.billing.BillingHelper;
import com.prilaren.AdInitializer;
import com.prilaren.cdn.DownloadConfig;
import com.prilaren.cdn.JsonResponseCallback;
import com.prilaren.cdn.JsonResultCallback;
import com.prilaren.cdn.SimpleCallback;
import com.prilaren.cdn.JsonWrapper;
import com.prilaren.debug.DebugTools;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.utils.EncryptShaderUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {

    /**
     * Static handles to the application context and instance, set at the start of onCreate so
     * other code can reach them without a Context argument; they are null until then.
     */
    public static Context context;
    public static Context appContext;
    public static MyApplication instance;
    /**
     * Weak so that a resumed activity that later finishes can still be garbage collected; it is
     * null until the first activity resumes.
     */
    public WeakReference<Activity> currentActivity;
    /**
     * 是否加载native库失败
     */
    public static boolean nativeLoadFailed;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appContext = context;
        instance = this;
        // Without resources or a context nothing below can work, so the process ends at once.
        if (getResources() == null || context == null) {
            android.os.Process.killProcess(android.os.Process.myPid());// 杀死自己
            System.exit(0);
        }
        EventTracker.init(context);
        // An UnsatisfiedLinkError means the native library could not load; it is caught and
        // flagged so startup continues.
        try {
            EncryptShaderUtil.instance.init(context, true);
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            nativeLoadFailed = true;
        }

        // Both result callbacks are empty, so the outcome of ad setup is ignored here.
        AdInitializer.init(this, AdConfigs.createAdConfig(), new JsonResultCallback() {
            @Override
            public void onResult(boolean success, JsonWrapper responseJson) {
            }
        }, new JsonResponseCallback() {
            @Override
            public void onResult(boolean success, JsonWrapper responseJson) {

            }
        });

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        DownloadConfig.getInstance().registerCallback(new SimpleCallback() {
            @Override
            public void onComplete() {
                // Checks for null because no activity may have resumed yet; the dialog is shown
                // only if the stored activity is still on top.
                if (currentActivity != null && NetworkUtils.isActivityOnTop(currentActivity.get())) {
                    ThreadUtil.runOnMainThread(() -> {
                        showErrorDialog();
                    });
                }
            }

            private void showErrorDialog() {
                new CdnErrorDialog(currentActivity.get()).show();
            }
        });
        String mmkvRootDir = MMKV.initialize(this.getApplicationContext());
        Log.e("mmkv", "root: " + mmkvRootDir);

        ConfigManager.getInstance().loadRemoteConfig();
        BillingHelper.init(this);
        DebugTools.init(false, this);

        Picasso.setSingletonInstance(new Picasso.Builder(this).build());

        AppStateManager.getInstance().incrementEnterAppCount();

        // Runs off the main thread so that creating the file helper and initializing config do not
        // hold up onCreate.
        ThreadUtil.runOnWorkThread(() -> {
            //初始化一些服务
            initServices();
        });

        Log.e("MyApplication", "MyApplication: " + System.currentTimeMillis());
    }

    private static void initServices() {
        FileUtil.getInstance();

        ConfigManager.getInstance().init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which precedes onCreate, so classes in secondary dex files
        // can be loaded before any setup code needs them.
        MultiDex.install(this);
    }
}
