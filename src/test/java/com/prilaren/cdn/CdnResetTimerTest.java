package com.prilaren.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilaren.network.HttpClientFactory;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.manager.ResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** CdnSwitcher's timer sets the error count back to 0 every 30 s, so only a run of errors switches. */
@RunWith(RobolectricTestRunner.class)
public class CdnResetTimerTest extends AppTestSupport {
    @Test
    public void errorsSpreadOverThirtySecondsKeepTheUserAgent() {
        // the start's requests are answered before the CDN goes away
        AppTestSupport.waitFor(() -> server.requests.contains("/app/rate_trail.json")
                && server.requests.contains("/guest/message/unread_count"));
        String userAgent = DownloadConfig.getInstance().getUserAgent();
        // nothing listens on port 1: every download is refused
        System.setProperty(HttpClientFactory.LOCAL_SERVER, "http://127.0.0.1:1");

        failCovers(1, 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        failCovers(10, 18);
        assertEquals(userAgent, DownloadConfig.getInstance().getUserAgent());

        // within 30 s of the reset the 11th error changes it, as in CdnErrorDialogTest
        failCovers(19, 19);
        assertEquals(userAgent, DownloadConfig.getInstance().getUserAgent());
        failCovers(20, 20);
        assertNotEquals(userAgent, DownloadConfig.getInstance().getUserAgent());
    }

    /** As TemplateAdapter asks for the covers of the templates it shows. */
    private static void failCovers(int from, int to) {
        List<ListcoverDownloadConfig> covers = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            ListcoverDownloadConfig cover = new ListcoverDownloadConfig();
            cover.filename = "logo_thumbnail_" + i + ".webp";
            ResManager.getInstance().downloadListcover(cover);
            covers.add(cover);
        }
        AppTestSupport.waitFor(() -> covers.stream().allMatch(c -> c.downloadState == DownloadState.FAIL));
    }
}
