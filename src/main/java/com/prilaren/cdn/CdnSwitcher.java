/*
 * Counts download errors and, once ten pile up inside a 30-second window, walks a fallback chain.
 * The chain runs from the next unused primary source from the asset list, to backup sources parsed
 * from a do.json requested from every primary host, to a new User-Agent with the tried-source set
 * cleared so both lists are walked again, and finally to exhaustion, reported to the listener. A
 * main-looper CountDownTimer zeroes errorCount on each tick and is restarted after each switch, so
 * only bursts of errors move the chain. The do.json callbacks fill backupSources and
 * jsonFailCount, which later handleError calls read.
 */
package com.prilaren.cdn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.http.HttpError;
import com.prilaren.feedback.http.HttpRequester;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.CountryUtil;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class CdnSwitcher {

    private static final String TAG = "com.prilaren.a.c";

    private String userAgent; //带随机UUID前缀的User-Agent

    private CdnSwitchListener listener; //CDN切换监听

    private List<CdnSource> primarySources; //本地存储的原始CDN源，配置格式一样
    private List<CdnSource> backupSources; //从线上do.json获取的备份CDN源

    private List<CdnSource> failedSources = new ArrayList<>(); //已尝试过的CDN集合
    private CountDownTimer resetTimer; //每30秒重置errorCount
    private Handler handler;

    /**
     * Set by the first non-empty do.json reply; later replies are ignored, so backupSources comes
     * from that one.
     */
    private volatile boolean jsonLoaded = false;

    private boolean userAgentSwitched = false; //切换过User-Agent后，若所有源再次失败，则弹窗

    private boolean sourcesExhausted = false; //CDN源是否已耗尽，耗尽后不再处理错误
    private boolean jsonFallbackStarted = false;   //是否开始线上兜底源尝试

    /**
     * Guards errorCount, which handleError changes and the reset timer zeroes on the main thread.
     */
    private final Object errorLock = new Object();
    private final Object backupLock = new Object();


    private volatile int errorCount = 0; //下载错误次数，达到10次后依次：本地源 --> 线上兜底源 --> 切换User-Agent --> 弹窗
    /**
     * Incremented once per failed do.json request and compared with the primary source count to
     * tell that every request failed.
     */
    private volatile int jsonFailCount = 0;


    private int logCount = 0;

    /**
     * Set together with sourcesExhausted at the end of the chain and never cleared.
     */
    private volatile boolean errorPopupShown = false;

    CdnSwitcher() {
        loadPrimarySources();
        generateUserAgent();
        startResetTimer();
    }

    void setListener(CdnSwitchListener listener) {
        this.listener = listener;
    }


    synchronized void handleError(IOException ioe, int code) {
        // An explicit positive code wins; otherwise the exception is mapped, e.g.
        // (SocketTimeoutException, 0) gives 10002, while (null, 0) keeps 0, which is counted.
        int errorCode = (ioe == null || code > 0) ? code : mapErrorCode(ioe);

        // Offline errors, 404, unmapped exceptions (-1), 2xx codes and anything after exhaustion
        // are never counted, so none of them can move the chain.
        if (!isNetworkConnected()
                || errorCode == 404
                || errorCode < 0
                || (errorCode >= 200 && errorCode < 300)
                || sourcesExhausted) {
            return;
        }

        if (DownloadConfig.DEBUG) Log.e(TAG, "count:" + (logCount++) + "--errorCode:" + errorCode);
        synchronized (errorLock) {
            errorCount++;
        }

        // Errors one to nine return here and the tenth moves the chain. A successful switch zeroes
        // the count, but the do.json branches do not, so each later error re-enters the chain
        // until a switch or a timer tick resets it.
        if (errorCount < 10) return;

        // Order: next primary source, else a backup source once do.json has arrived, else start
        // the do.json requests once, else wait until all of them have failed before taking the
        // User-Agent step.
        if (!switchToNextCdn()) {
            if (backupSources != null && !backupSources.isEmpty()) { //线上兜底源已获取
                if (switchToBackupCdn()) {
                    startResetTimer();
                } else {
                    switchUserAgentOrFail();
                }
            } else {
                if (!jsonFallbackStarted) {
                    fetchDoJson();
                } else {
                    if (jsonFailCount >= primarySources.size()) { //所有线上兜底源都未获取到
                        if (DownloadConfig.DEBUG) Log.e(TAG, "所有源服务下载本应用备份do.json失败");
                        switchUserAgentOrFail();
                    }
                }
            }
        } else {
            // Restarting the timer gives the new source a fresh 30-second window.
            startResetTimer();
        }
    }

    /**
     * The constructor already sets userAgent, so this normally returns the current value, which
     * changes only in the User-Agent step.
     */
    String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            generateUserAgent();
        }
        return userAgent;
    }


    /**
     * Matches by name among the primary sources, with a null or empty code meaning gzy; with no
     * match, a China-mobile SIM or Chinese locale picks CHINA, otherwise GLOBAL.
     */
    CdnSource findSource(String code) {
        if (TextUtils.isEmpty(code)) code = "gzy";
        for (CdnSource source : loadPrimarySources()) {
            if (code.equals(source.name)) return source;
        }
        boolean isChina = CountryUtil.isChinaMobileSim() || CountryUtil.isChineseLocale();
        return isChina ? CdnSource.CHINA : CdnSource.GLOBAL;
    }


    public boolean isErrorPopupShown() {
        return errorPopupShown;
    }


    /**
     * First call clears the count and failedSources and swaps the User-Agent, so both lists are
     * retried with it. Second call cancels the timer, sets sourcesExhausted so handleError ignores
     * every later error, and notifies the listener.
     */
    private void switchUserAgentOrFail() {
        if (!userAgentSwitched) {
            synchronized (errorLock) {
                errorCount = 0;
            }
            generateUserAgent();
            failedSources.clear();
            userAgentSwitched = true;
            if (DownloadConfig.DEBUG) Log.e(TAG, "切换User-Agent:" + userAgent);
        } else {
            EventTracker.logEvent("DownloadError_popup");
            cancelResetTimer();
            sourcesExhausted = true;
            if (DownloadConfig.DEBUG) Log.e(TAG, "所有CDN服务失败，请弹窗");
            errorPopupShown = true;
            if (listener != null) {
                listener.onSourceExhausted();
            }
        }
    }

    /**
     * Start and cancel both go through the same main-looper handler, so they run in the order
     * posted and the CountDownTimer is built on a thread with a looper.
     */
    private void startResetTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelled here, not through cancelResetTimer(): its post would run after start()
                // below and stop the new timer before its first tick.
                if (resetTimer != null) resetTimer.cancel();

                // start() adds the length to elapsedRealtime(): Long.MAX_VALUE would overflow and
                // finish at once. Half of it never overflows, so onTick fires every 30 s for good.
                resetTimer = new CountDownTimer(Long.MAX_VALUE / 2, 30 * 1000) {

                    public void onTick(long millisUntilFinished) {
                        synchronized (errorLock) {
                            errorCount = 0;
                        }
                    }

                    public void onFinish() {
                    }
                };
                resetTimer.start();
            }
        });
    }


    /**
     * Posted like the start, so it runs after any start already queued and stops the timer that
     * start created.
     */
    private void cancelResetTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resetTimer != null) {
                    resetTimer.cancel();
                    resetTimer = null;
                }
            }
        });
    }


    /**
     * Thirty-two hex characters from a random UUID with dashes removed, a space and a fixed client
     * token; debug builds append okhttp. Each call gives a new value.
     */
    private void generateUserAgent() {
        userAgent = UUID.randomUUID().toString().replace("-", "") + " " + "Xiaochaihu/1.0.20201228";
        if (DownloadConfig.DEBUG) userAgent += " okhttp";
    }


    /**
     * Takes the first primary source not in failedSources and marks it before notifying, so each
     * source is handed out at most once per User-Agent cycle. Returns false once all are marked.
     */
    private boolean switchToNextCdn() { //切换至本地第下一个CDN支持源，重置errorcount
        if (loadPrimarySources() == null) return false;
        for (CdnSource source : loadPrimarySources()) {
            if (failedSources.contains(source)) continue;

            failedSources.add(source);
            EventTracker.logEvent("DownloadError_transCDN_" + source.name);
            if (DownloadConfig.DEBUG) Log.e(TAG, "切换本地CDN：" + source.mirrorHost);
            synchronized (errorLock) {
                errorCount = 0;
            }
            if (listener != null) {
                listener.onSourceSwitched(source);
            }
            return true;
        }
        return false;
    }


    /**
     * Same walk over the backup list, without the analytics event.
     */
    private boolean switchToBackupCdn() { //切换至线上备份源，重置errorcount
        if (backupSources == null || backupSources.isEmpty()) return false;
        for (CdnSource source : backupSources) {
            if (failedSources.contains(source)) continue;
            failedSources.add(source);
            if (DownloadConfig.DEBUG)
                Log.e(TAG, "切换本地线上备份CDN：" + source.mirrorHost);
            synchronized (errorLock) {
                errorCount = 0;
            }
            if (listener != null) {
                listener.onSourceSwitched(source);
            }
            return true;
        }
        return false;
    }


    /**
     * Sends one request per non-null primary source without waiting for any reply; the v parameter
     * carries the current time, so every request URL is unique.
     */
    private void fetchDoJson() { //获取所有本地源服务器的gzy目录下do.json，成功一个就解析
        EventTracker.logEvent("DownloadError_jsonorigin");
        jsonFallbackStarted = true;
        for (CdnSource source : loadPrimarySources()) {
            if (source == null) continue;
            String url = source.host + DownloadConfig.getInstance().getPath() + "/gzy/do.json" + "?v=" + System.currentTimeMillis();
            HttpRequester.getInstance().request(url, new HttpRequester.HttpResponseCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    if (!TextUtils.isEmpty(responseStr) && !jsonLoaded) {
                        backupSources = JsonUtil.deserialize(responseStr, ArrayList.class, CdnSource.class);
                        jsonLoaded = true;
                        formatUrls(backupSources);
                        if (DownloadConfig.DEBUG) Log.e(TAG, "do.json下载成功");
                    }
                }

                @Override
                public void onError(HttpError error, String msg) {
                    if (DownloadConfig.DEBUG) Log.e(TAG, "do.json下载失败");
                    synchronized (backupLock) {
                        jsonFailCount++;
                    }
                }
            });
        }
    }

    private void formatUrls(List<CdnSource> list) {
        if (list == null) {
            return;
        }

        for (CdnSource src : list) {
            Log.e(TAG, "formatUrl: " + src.host + " " + src.mirrorHost);
            src.host = String.format("https://%s/", src.host);
            src.mirrorHost = String.format("https://%s/", src.mirrorHost);
        }
    }


    /**
     * Parses the asset only while the cached list is null or empty, so an empty or unparseable
     * asset is read again on every call; debug builds use the test asset instead. Never returns
     * null.
     */
    private List<CdnSource> loadPrimarySources() {
        if (primarySources == null || primarySources.isEmpty()) {
            String primaryStr = EncryptShaderUtil.instance.getShaderStringFromAsset("ad.json");
            if (DownloadConfig.DEBUG) primaryStr = EncryptShaderUtil.instance.getShaderStringFromAsset("ad_test.json");
            primarySources = JsonUtil.deserialize(primaryStr, ArrayList.class, CdnSource.class);
        }
        if (primarySources == null) {
            primarySources = new ArrayList<>();
        }
        return primarySources;
    }


    /**
     * Needs AppContextHolder.context to be set; no active network counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Codes 10001 to 10005 sit above any HTTP status and so are counted; other IOException types
     * give -1, which handleError ignores.
     */
    private int mapErrorCode(IOException ioe) {
        if (ioe instanceof SocketException) {
            return 10001;
        } else if (ioe instanceof SocketTimeoutException) {
            return 10002;
        } else if (ioe instanceof UnknownServiceException) {
            return 10003;
        } else if (ioe instanceof HttpRetryException) {
            return 10004;
        } else if (ioe instanceof ProtocolException) {
            return 10005;
        } else return -1;
    }


    /**
     * onSourceSwitched gets each newly chosen source from either list; onSourceExhausted fires
     * once, when the chain ends.
     */
    interface CdnSwitchListener {
        void onSourceSwitched(CdnSource source);

        void onSourceExhausted();
    }

}
