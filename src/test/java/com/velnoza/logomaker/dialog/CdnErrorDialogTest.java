package com.velnoza.logomaker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.cdn.DownloadConfig;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.network.HttpClientFactory;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.manager.ResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Download failures reach CdnSwitcher, and the callback MyApplication.onCreate registers shows the dialog. */
@RunWith(RobolectricTestRunner.class)
public class CdnErrorDialogTest extends AppTestSupport {
    @Test
    public void failedDownloadsChangeTheUserAgentThenTheErrorDialogOffersTheFeedbackChat() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Robolectric keeps no task list; Android reports the app's resumed screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // the start's requests are answered before the CDN goes away
        AppTestSupport.waitFor(() -> server.requests.contains("/app/rate_trail.json")
                && server.requests.contains("/guest/message/unread_count"));
        String userAgent = DownloadConfig.getInstance().getUserAgent();
        // nothing listens on port 1: every download is refused
        System.setProperty(HttpClientFactory.LOCAL_SERVER, "http://127.0.0.1:1");

        // CdnSwitcher counts 10 errors, finds no other source, and changes the User-Agent on the 11th
        failCovers(1, 11);
        assertNotEquals(userAgent, DownloadConfig.getInstance().getUserAgent());
        assertNull(ShadowDialog.getLatestDialog());
        // 10 more with the new User-Agent spend the sources
        failCovers(12, 21);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CdnErrorDialog);
        assertTrue(dialog.isShowing());

        System.setProperty(HttpClientFactory.LOCAL_SERVER, server.url());
        dialog.findViewById(R.id.btn_feedback).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get().isFinishing());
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
