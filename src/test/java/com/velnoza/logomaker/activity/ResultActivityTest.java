package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.dialog.FeedbackDialog;
import com.velnoza.logomaker.dialog.RateUsDialog;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The result screen after an export from the editor, and the rate prompt with its feedback dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultActivityTest extends AppTestSupport {
    private ActivityController<Activity> home;
    private EditActivity editor;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.clearPicasso();
        // the next start reads its own store (the save count, the rated flag, the drawn value)
        Field store = PreferenceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    @Test
    public void exportShowsTheImageThatSavesSharesAndGoesHomeIntoMyWorks() throws Exception {
        // a user the served rate config (0.5) leaves out
        openEditor(0.9f);
        File workDir = new File(FileUtil.logoKitDir + ".work");
        int worksBefore = workDir.exists() ? workDir.list().length : 0;
        ResultActivity result = export(R.id.bt_transparent).get();
        assertNull(ShadowDialog.getLatestDialog());
        String path = result.getIntent().getStringExtra("imagePath");
        assertTrue(new File(path).length() > 0);
        assertEquals("PNG 1080 x 1080", ((TextView) result.findViewById(R.id.tv_type)).getText().toString());
        ImageView image = result.findViewById(R.id.iv_image);
        clockWait(() -> image.getDrawable() != null);

        click(result.findViewById(R.id.btn_save));
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_saved).getVisibility());
        clockWait(() -> result.findViewById(R.id.tv_saved).getVisibility() == View.GONE);

        click(result.findViewById(R.id.btn_share));
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.velnoza.logomaker.fileprovider", uri.getAuthority());
        // the provider is not exported: the receiver reads through the grant
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = result.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }

        // Instagram: not installed, then installed
        click(result.findViewById(R.id.btn_ins));
        assertNull(shadowOf(result).getNextStartedActivity());
        assertEquals("Unable to find application to perform this action", ShadowToast.getTextOfLatestToast());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(result.getPackageManager()).installPackage(instagram);
        click(result.findViewById(R.id.btn_ins));
        Intent insChooser = shadowOf(result).getNextStartedActivity();
        Intent insSend = insChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", insSend.getPackage());
        assertEquals(uri, insSend.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((insSend.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(result.findViewById(R.id.btn_home));
        ActivityController<MainActivity> main = AppTestSupport.follow(result, MainActivity.class);
        main.windowFocusChanged(true);
        idle();
        click(main.get().findViewById(R.id.btn_works));
        RecyclerView works = main.get().findViewById(R.id.content_recycle);
        assertEquals(worksBefore + 1, workDir.list().length);
        assertEquals(worksBefore + 1, works.getAdapter().getItemCount());

        // back returns to the editor, which is still there
        click(result.findViewById(R.id.btn_back));
        assertTrue(result.isFinishing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void fiveStarsOnTheFirstSaveOpenTheStoreAndTheThirdSaveAsksNoMore() {
        openEditor(0.1f);
        export(R.id.bt_round);
        RateUsDialog rate = (RateUsDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        click(rate.findViewById(R.id.star_5));
        // the top picture is the one for five stars
        clockWait(() -> ((ImageView) rate.findViewById(R.id.top_image_view)).getDrawable() != null);
        click(rate.findViewById(R.id.btn_submit));
        assertFalse(rate.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velnoza.logomaker", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        export(R.id.bt_round);
        export(R.id.bt_round);
        assertEquals(3, PreferenceStore.getInstance().getSaveDoneCount());
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fewerStarsOnTheThirdSaveOpenFeedbackThatNeedsAnOptionAndTheNetwork() {
        openEditor(0.1f);
        export(R.id.bt_round);
        RateUsDialog first = (RateUsDialog) ShadowDialog.getLatestDialog();
        click(first.findViewById(R.id.btn_close));
        assertFalse(first.isShowing());
        // the stars' hint stops with the dialog
        String stars = litStars(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stars, litStars(first));
        export(R.id.bt_round);
        assertEquals(first, ShadowDialog.getLatestDialog());
        export(R.id.bt_round);
        RateUsDialog rate = (RateUsDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate != first && rate.isShowing());

        assertFalse(rate.findViewById(R.id.btn_submit).isEnabled());
        click(rate.findViewById(R.id.star_3));
        clockWait(() -> ((ImageView) rate.findViewById(R.id.top_image_view)).getDrawable() != null);
        click(rate.findViewById(R.id.btn_submit));
        assertFalse(rate.isShowing());
        FeedbackDialog feedback = (FeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        View submit = feedback.findViewById(R.id.btn_submit);
        assertFalse(submit.isEnabled());
        // "others" alone with no text: still off; text turns it on
        click(feedback.findViewById(R.id.rl_option8));
        EditText text = feedback.findViewById(R.id.et_feedback);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertFalse(submit.isEnabled());
        text.setText("Too few fonts");
        assertTrue(submit.isEnabled());
        text.setText("");
        assertFalse(submit.isEnabled());
        click(feedback.findViewById(R.id.rl_option2));
        assertTrue(submit.isEnabled());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(submit);
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
    }

    /** Home, then the blank logo button: the editor, with storage allowed. */
    private void openEditor(float rateTrialValue) {
        try {
            home = AppTestSupport.startApp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        home.windowFocusChanged(true);
        idle();
        // the start's rate config has come and the first run drew the user's value: this user drew rateTrialValue
        AppTestSupport.waitFor(() -> PreferenceStore.getInstance().hasKey("rateTrialValue"));
        assertEquals(0.5, ConfigManager.getInstance().rateProbability, 0);
        PreferenceStore.getInstance().putFloat("rateTrialValue", rateTrialValue);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home.get().findViewById(R.id.btn_add));
        ActivityController<EditActivity> controller = AppTestSupport.follow(home.get(), EditActivity.class);
        controller.windowFocusChanged(true);
        editor = controller.get();
        idle();
    }

    /** bt_download, a choice on the save panel, then the result screen the editor starts. */
    private ActivityController<ResultActivity> export(int choice) {
        click(editor.findViewById(R.id.bt_download));
        click(editor.findViewById(choice));
        clockWait(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ActivityController<ResultActivity> result = AppTestSupport.follow(editor, ResultActivity.class);
        idle();
        return result;
    }

    /** The rating dialog's stars, lit as '*' and unlit as '-'. */
    private static String litStars(Dialog rate) {
        StringBuilder stars = new StringBuilder();
        for (int id : new int[]{R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5}) {
            stars.append(rate.findViewById(id).isSelected() ? '*' : '-');
        }
        return stars.toString();
    }

    /** As waitFor, with the main thread's clock going on (the app posts delayed work). */
    private static void clockWait(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
