package com.prilaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;


import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prilaren.ad.AdManager;
import com.prilaren.cdn.DownloadConfig;
import com.prilaren.feedback.http.HttpError;
import com.prilaren.feedback.http.HttpRequester;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;
import com.velnoza.logomaker.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The libraries as MyApplication.onCreate (the manifest's application) starts them. */
@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest extends AppTestSupport {
    private Application app;
    private final AtomicInteger exhausted = new AtomicInteger();

    @Before
    public void startedByTheApp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        clearPicasso();
    }

    @Test
    public void bootstrapSetsTheContextAndHiddenAssetsReadAsMissing() {
        assertSame(app, AppContextHolder.context);
        assertSame(app, AppContextHolder.appContext);
        assertEquals("", EncryptShaderUtil.instance.getShaderStringFromAsset("ad.json"));
    }

    @Test
    public void downloadErrorsChangeTheUserAgentThenCallTheRegisteredCallback() {
        // counts in place of the app's callback (the error dialog, CdnErrorDialogTest)
        DownloadConfig.getInstance().registerCallback(exhausted::incrementAndGet);
        DownloadConfig config = DownloadConfig.getInstance();
        String userAgent = config.getUserAgent();
        String url = config.getUrl(true, "sticker/a.png");
        // 404s and requests that got no mapped error are not counted
        for (int i = 0; i < 20; i++) config.reportError(null, 404, url);
        assertEquals(userAgent, config.getUserAgent());

        for (int i = 0; i < 11; i++) config.reportError(null, 500, url);
        String secondAgent = config.getUserAgent();
        assertNotEquals(userAgent, secondAgent);
        assertEquals(0, exhausted.get());

        for (int i = 0; i < 9; i++) config.reportError(null, 500, url);
        assertEquals(0, exhausted.get());
        config.reportError(null, 500, url);
        assertEquals(1, exhausted.get());
        assertEquals(secondAgent, config.getUserAgent());
    }

    @Test
    public void anInterstitialIsShownOnlyWhenOneLoaded() {
        AtomicInteger dismissed = new AtomicInteger();
        View root = new View(app);
        assertFalse(AdManager.getInstance().showAd(root, null, dismissed::incrementAndGet));

        MobileAds.setTestAdsFill(true);
        assertFalse(AdManager.getInstance().showAd(root, null, dismissed::incrementAndGet));
        assertTrue(AdManager.getInstance().showAd(root, null, dismissed::incrementAndGet));
        assertEquals(1, dismissed.get());
    }

    @Test
    public void trackedEventsReachAnalytics() {
        List<String> events = FirebaseAnalytics.getInstance(app).loggedEvents;
        int before = events.size();
        EventTracker.logEvent("my pic-1.png");
        EventTracker.trackEvent("工程文件", "点击", "点击");
        assertEquals(Arrays.asList("my_pic_1", "工程文件_点击_点击"), events.subList(before, events.size()));
    }

    @Test
    public void theCodesHostsGoToTheLocalServer() throws Exception {
        assertEquals("{\"version\":1,\"rateProbability\":0.5}\n",
                fetch("https://res.configserver.example/app/rate_trail.json?v=1"));
        assertEquals("ResponseError", fetch(DownloadConfig.getInstance().getUrl(true, "missing.png")));
        // the app's start asks for the rate config too; the missing file was asked only here
        assertTrue(server.requests.contains("/app/rate_trail.json"));
        assertTrue(server.requests.contains("/lts/missing.png"));
    }

    private static String fetch(String url) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        HttpRequester.getInstance().request(url, new HttpRequester.HttpResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                result.set(responseStr);
                done.countDown();
            }

            @Override
            public void onError(HttpError error, String msg) {
                result.set(error.name());
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }
}
