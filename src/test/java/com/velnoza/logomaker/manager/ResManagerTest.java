package com.velnoza.logomaker.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.event.FontDownloadEvent;
import com.velnoza.logomaker.bean.event.ListcoverDownloadEvent;
import com.velnoza.logomaker.bean.event.LogoDownloadEvent;
import com.velnoza.logomaker.download.DownloadEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.DownloadTarget;
import com.velnoza.logomaker.download.ImageConfig;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.download.LogoDownloadConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads through the calls the app makes into ResManager, from the local stand-in of the CDN,
 * with MyApplication started. Repeated failures reaching CdnSwitcher: CdnErrorDialogTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ResManagerTest extends AppTestSupport {
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // ResManager reads filesDir once per process; this test's process has its own
        ResManager.getInstance().cacheDir = RuntimeEnvironment.getApplication().getFilesDir();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        EventBus.getDefault().unregister(recorder);
        AppTestSupport.clearPicasso();
    }

    @Test
    public void aCoverATemplateAndAFontArriveWholeWithProgressAndTheirEvents() throws Exception {
        ResManager res = ResManager.getInstance();
        String coverName = "logo_thumbnail_1.webp";
        Font font = ConfigManager.getInstance().getFontGroups().get(1).fonts.get(0);
        assertEquals(DownloadState.FAIL, res.getListcoverState(coverName));
        assertEquals(DownloadState.FAIL, res.getLogoJsonState("logo4.json"));
        assertEquals(DownloadState.FAIL, res.getFontState(font.fontName));
        recorder.expect(4);

        // TemplateAdapter asks for a cover on each bind until it is there: the asks share one fetch
        ListcoverDownloadConfig cover = cover(coverName);
        ListcoverDownloadConfig again = cover(coverName);
        res.downloadListcover(cover);
        res.downloadListcover(again);
        // a template the assets lack is downloaded, and read once it is there
        assertNull(ConfigManager.getInstance().getTemplate("logo4.json"));
        // FontAdapter, on a tap on a font that is not there
        res.downloadFont(font);
        recorder.await();

        for (DownloadTarget target : new DownloadTarget[]{cover, again, font}) {
            assertEquals(DownloadState.SUCCESS, target.downloadState);
            assertEquals(100, target.getPercent());
        }
        assertEquals(1, Collections.frequency(server.requests, "/lts/thumbnail/logo/" + coverName));
        assertEquals(DownloadState.SUCCESS, res.getListcoverState(coverName));
        assertArrayEquals(bytes(new File("stubs/www/lts/thumbnail/logo/" + coverName)), bytes(res.getListcoverFile(coverName)));
        assertEquals(DownloadState.SUCCESS, res.getLogoJsonState("logo4.json"));
        assertEquals(4, ConfigManager.getInstance().getTemplate("logo4.json").templateId);
        assertEquals(DownloadState.SUCCESS, res.getFontState(font.fontName));
        File fontFile = res.getFontFile(font.fontName);
        assertArrayEquals(bytes(new File("stubs/www/lts/font/fontfile/DejaVuSansMono-Oblique.ttf")), bytes(fontFile));

        // the font came in steps; no step showed a file on disk, the last one found it whole
        List<Step> steps = recorder.stepsOf(font);
        assertTrue(steps.size() > 3);
        for (Step step : steps.subList(0, steps.size() - 1)) {
            assertEquals(DownloadState.ING, step.state);
            assertTrue(step.percent < 100);
            assertFalse(step.fileExists);
        }
        assertTrue(steps.get(steps.size() - 1).fileExists);
        assertFalse(new File(fontFile.getPath() + ".tmp").exists());

        // the app's subscribers take the events on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.onMain.containsAll(Arrays.asList(coverName, "logo4.json", font.fontName)));
    }

    @Test
    public void aTemplatesFilesCountAsOneDownloadThatAMissingFileFails() throws Exception {
        // MainActivity.startDownload with the font and the mask that a template still needs
        ImageConfig config = new ImageConfig();
        config.fontNames = Collections.singletonList("DejaVu Sans Mono Oblique");
        config.maskNames = Collections.singletonList("missing.png");
        recorder.expect(1);
        ResManager.getInstance().startDownload(config);
        recorder.await();

        List<Step> steps = recorder.stepsOf(config);
        Step fontDone = steps.get(steps.size() - 2);
        assertEquals(DownloadState.ING, fontDone.state);
        assertEquals(50, fontDone.percent);
        assertTrue(fontDone.fileExists);
        Step maskFailed = steps.get(steps.size() - 1);
        assertEquals(DownloadState.FAIL, maskFailed.state);
        assertFalse(maskFailed.fileExists);
        assertEquals(DownloadState.FAIL, config.downloadState);
        assertEquals(DownloadState.FAIL, ResManager.getInstance().getMaskState("missing.png"));
    }

    private static ListcoverDownloadConfig cover(String name) {
        ListcoverDownloadConfig config = new ListcoverDownloadConfig();
        config.filename = name;
        return config;
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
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
     * Notes each event on the download thread as it is posted, and the name of its target on the
     * main thread as the app's subscribers take them.
     */
    public static class Recorder {
        final List<Object> targets = new ArrayList<>();
        final List<Step> steps = new ArrayList<>();
        final List<String> onMain = new ArrayList<>();
        private CountDownLatch ended = new CountDownLatch(0);

        void expect(int downloads) {
            ended = new CountDownLatch(downloads);
        }

        void await() throws InterruptedException {
            assertTrue(ended.await(20, TimeUnit.SECONDS));
        }

        synchronized List<Step> stepsOf(Object target) {
            List<Step> list = new ArrayList<>();
            for (int i = 0; i < steps.size(); i++) {
                if (targets.get(i) == target) {
                    list.add(steps.get(i));
                }
            }
            return list;
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public synchronized void onDownload(DownloadEvent event) {
            targets.add(event.target);
            steps.add(new Step((DownloadTarget) event.target, (File) event.data));
            if (((DownloadTarget) event.target).downloadState != DownloadState.ING) {
                ended.countDown();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onListcover(ListcoverDownloadEvent event) {
            onMain.add(((ListcoverDownloadConfig) event.target).filename);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLogo(LogoDownloadEvent event) {
            onMain.add(((LogoDownloadConfig) event.target).filename);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFont(FontDownloadEvent event) {
            onMain.add(((Font) event.target).fontName);
        }
    }
}
