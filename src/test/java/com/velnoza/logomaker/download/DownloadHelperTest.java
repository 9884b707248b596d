package com.velnoza.logomaker.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prilaren.AdInitializer;
import com.prilaren.cdn.DownloadConfig;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.network.HttpClientFactory;
import com.prilaren.utils.EncryptShaderUtil;
import com.velnoza.logomaker.AdConfigs;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.event.FontDownloadEvent;
import com.velnoza.logomaker.bean.event.ImageDownloadEvent;
import com.velnoza.logomaker.bean.event.ListcoverDownloadEvent;
import com.velnoza.logomaker.bean.event.LogoDownloadEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * Downloads from the local stand-in of the CDN, with tasks built the way ResManager builds them:
 * the URL from DownloadConfig.getUrl(true, "<remote dir>/" + name), the file under filesDir.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadHelperTest {
    private final Recorder recorder = new Recorder();
    private Application app;
    private LocalServer server;

    @Before
    public void startLikeTheApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EventTracker.init(app);
        EncryptShaderUtil.instance.init(app, true);
        AdInitializer.init(app, AdConfigs.createAdConfig(), (success, json) -> { }, (success, json) -> { });
        server = LocalServer.start(new File("stubs/www"));
        System.setProperty(HttpClientFactory.LOCAL_SERVER, server.url());
        EventBus.getDefault().register(recorder);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(recorder);
        System.clearProperty(HttpClientFactory.LOCAL_SERVER);
        server.stop();
    }

    @Test
    public void aCoverATemplateAndAFontArriveWholeWithProgressAndEvents() throws Exception {
        // ResManager.downloadListcover, downloadLogo and downloadFont
        ListcoverDownloadConfig cover = new ListcoverDownloadConfig();
        cover.filename = "logo_thumbnail_1.webp";
        LogoDownloadConfig logo = new LogoDownloadConfig("logo4.json");
        Font font = new Font();
        font.fontName = "DejaVu Sans Mono Oblique";
        font.fontFileName = "DejaVuSansMono-Oblique.ttf";
        File coverFile = new File(app.getFilesDir(), cover.filename);
        FileUtil.ensureDir(app.getFilesDir() + "/logojson");
        File logoFile = new File(app.getFilesDir(), "logojson/logo4.json");
        FileUtil.ensureDir(app.getFilesDir() + "/fonts");
        File fontFile = new File(app.getFilesDir(), "fonts/DejaVuSansMono-Oblique.ttf");
        recorder.expect(3);

        DownloadHelper helper = DownloadHelper.getInstance();
        helper.download(new DownloadTask(url("thumbnail/logo/logo_thumbnail_1.webp"), coverFile, cover));
        helper.download(new DownloadTask(url("logojson/logo4.json"), logoFile, logo));
        helper.download(new DownloadTask(url("font/fontfile/DejaVuSansMono-Oblique.ttf"), fontFile, font));
        recorder.await();

        for (DownloadTarget target : new DownloadTarget[]{cover, logo, font}) {
            assertEquals(DownloadState.SUCCESS, target.downloadState);
            assertEquals(100, target.getPercent());
        }
        assertEquals(new File("stubs/www/lts/font/fontfile/DejaVuSansMono-Oblique.ttf").length(), fontFile.length());
        assertTrue(new String(java.nio.file.Files.readAllBytes(logoFile.toPath()), "UTF-8").contains("\"templateId\": 4"));
        assertTrue(coverFile.exists());
        // the font came in steps; no step showed a file on disk, the last one found it whole
        List<Step> fontSteps = recorder.stepsOf(font);
        assertTrue(fontSteps.size() > 3);
        for (Step step : fontSteps.subList(0, fontSteps.size() - 1)) {
            assertEquals(DownloadState.ING, step.state);
            assertTrue(step.percent < 100);
            assertFalse(step.fileExists);
        }
        assertTrue(fontSteps.get(fontSteps.size() - 1).fileExists);
        assertFalse(new File(fontFile.getPath() + ".tmp").exists());
        assertEquals(DownloadState.FAIL, helper.getFileState(url("font/fontfile/DejaVuSansMono-Oblique.ttf")));

        // the app's subscribers take these events on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.onMain.contains("logo_thumbnail_1.webp"));
        assertTrue(recorder.onMain.contains("logo4.json"));
    }

    @Test
    public void aMissingFileEndsInFailWithItsEvent() throws Exception {
        // ResManager.downloadThumbnail, type 1
        ThumbnailDownloadConfig thumbnail = new ThumbnailDownloadConfig("missing.webp", 1);
        FileUtil.ensureDir(app.getFilesDir() + "/thumbnail/sticker");
        File file = new File(app.getFilesDir(), "/thumbnail/sticker/missing.webp");
        recorder.expect(1);

        DownloadHelper.getInstance().download(new DownloadTask(url("thumbnail/sticker/missing.webp"), file, thumbnail));
        recorder.await();

        assertEquals(DownloadState.FAIL, thumbnail.downloadState);
        assertEquals(DownloadState.FAIL, recorder.stepsOf(thumbnail).get(0).state);
        assertFalse(file.exists());
        // FAIL again, so the adapter asks for it on its next bind
        assertEquals(DownloadState.FAIL, DownloadHelper.getInstance().getFileState(url("thumbnail/sticker/missing.webp")));
    }

    @Test
    public void aTemplatesFilesCountAsOneDownloadThatFailsOnItsFirstMissingFile() throws Exception {
        // ResManager.downloadImages with two files: each blocking call gets count and index
        ImageConfig config = new ImageConfig();
        config.downloadState = DownloadState.ING;
        FileUtil.ensureDir(app.getFilesDir() + "/fonts");
        DownloadTask font = new DownloadTask(url("font/fontfile/DejaVuSansMono-Oblique.ttf"),
                new File(app.getFilesDir(), "fonts/DejaVuSansMono-Oblique.ttf"), config);
        font.setCount(2);
        font.setIndex(0);
        FileUtil.ensureDir(app.getFilesDir() + "/maskImage");
        DownloadTask mask = new DownloadTask(url("maskImage/missing.png"),
                new File(app.getFilesDir(), "maskImage/missing.png"), config);
        mask.setCount(2);
        mask.setIndex(1);

        assertNull(DownloadHelper.getInstance().syncDownload(font));
        assertEquals(50, config.getPercent());
        assertEquals(DownloadState.ING, config.downloadState);

        assertNotNull(DownloadHelper.getInstance().syncDownload(mask));
        assertEquals(DownloadState.FAIL, config.downloadState);
        List<Step> steps = recorder.stepsOf(config);
        assertEquals(DownloadState.FAIL, steps.get(steps.size() - 1).state);
    }

    @Test
    public void aFileAskedForTwiceIsFetchedOnceForBoth() throws Exception {
        // TemplateAdapter asks for a cover on every bind until it is there
        ListcoverDownloadConfig first = new ListcoverDownloadConfig();
        first.filename = "logo_thumbnail_2.webp";
        ListcoverDownloadConfig second = new ListcoverDownloadConfig();
        second.filename = "logo_thumbnail_2.webp";
        File file = new File(app.getFilesDir(), "logo_thumbnail_2.webp");
        recorder.expect(2);

        DownloadHelper.getInstance().download(new DownloadTask(url("thumbnail/logo/logo_thumbnail_2.webp"), file, first));
        DownloadHelper.getInstance().download(new DownloadTask(url("thumbnail/logo/logo_thumbnail_2.webp"), file, second));
        recorder.await();

        assertEquals(DownloadState.SUCCESS, first.downloadState);
        assertEquals(DownloadState.SUCCESS, second.downloadState);
        assertEquals(1, Collections.frequency(server.requests, "/lts/thumbnail/logo/logo_thumbnail_2.webp"));
    }

    @Test
    public void failuresWithNoAnswerReachTheCdnSwitcher() throws Exception {
        String userAgent = DownloadConfig.getInstance().getUserAgent();
        // nothing listens on port 1: every request is refused
        System.setProperty(HttpClientFactory.LOCAL_SERVER, "http://127.0.0.1:1");
        // CdnSwitcher counts 10 errors, finds no other source and changes the User-Agent on the 11th
        for (int i = 0; i < 11; i++) {
            ListcoverDownloadConfig cover = new ListcoverDownloadConfig();
            cover.filename = "logo_thumbnail_3.webp";
            Exception e = DownloadHelper.getInstance().syncDownload(new DownloadTask(
                    url("thumbnail/logo/logo_thumbnail_3.webp"), new File(app.getFilesDir(), cover.filename), cover));
            assertTrue(e instanceof java.net.ConnectException);
            assertEquals(DownloadState.FAIL, cover.downloadState);
        }
        assertNotEquals(userAgent, DownloadConfig.getInstance().getUserAgent());
    }

    private static String url(String relPath) {
        return DownloadConfig.getInstance().getUrl(true, relPath);
    }

    static class Step {
        final DownloadState state;
        final int percent;
        final boolean fileExists;

        Step(DownloadTarget target, File file) {
            state = target.downloadState;
            percent = target.getPercent();
            fileExists = file.exists();
        }
    }

    /**
     * Notes each event on the download thread as it is posted, and on the main thread as the
     * app's subscribers take them.
     */
    public static class Recorder {
        final List<Object> targets = Collections.synchronizedList(new ArrayList<>());
        final List<Step> steps = Collections.synchronizedList(new ArrayList<>());
        final List<String> onMain = new ArrayList<>();
        private CountDownLatch ended = new CountDownLatch(0);

        void expect(int downloads) {
            ended = new CountDownLatch(downloads);
        }

        void await() throws InterruptedException {
            assertTrue(ended.await(20, TimeUnit.SECONDS));
        }

        List<Step> stepsOf(Object target) {
            List<Step> list = new ArrayList<>();
            synchronized (steps) {
                for (int i = 0; i < steps.size(); i++) {
                    if (targets.get(i) == target) {
                        list.add(steps.get(i));
                    }
                }
            }
            return list;
        }

        private void note(DownloadEvent event) {
            synchronized (steps) {
                targets.add(event.target);
                steps.add(new Step((DownloadTarget) event.target, (File) event.data));
            }
            if (((DownloadTarget) event.target).downloadState != DownloadState.ING) {
                ended.countDown();
            }
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onListcover(ListcoverDownloadEvent event) {
            note(event);
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onLogo(LogoDownloadEvent event) {
            note(event);
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onFont(FontDownloadEvent event) {
            note(event);
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onThumbnail(ThumbnailDownloadEvent event) {
            note(event);
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onImages(ImageDownloadEvent event) {
            note(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onListcoverOnMain(ListcoverDownloadEvent event) {
            onMain.add(((ListcoverDownloadConfig) event.target).filename);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLogoOnMain(LogoDownloadEvent event) {
            onMain.add(((LogoDownloadConfig) event.target).filename);
        }
    }
}
