package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.prilaren.feedback.FeedbackActivity;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen from the home screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestSupport {

    @Test
    public void theFeedbackEntryOpensTheChatAndBackReturnsHome() throws Exception {
        ActivityController<Activity> controller = startApp();
        controller.windowFocusChanged(true);
        Activity home = controller.get();
        click(home.findViewById(R.id.bt_settings));
        ActivityController<SettingsActivity> settings = follow(home, SettingsActivity.class);

        click(settings.get().findViewById(R.id.item_feedback));
        FeedbackActivity chat = follow(settings.get(), FeedbackActivity.class).get();
        assertFalse(chat.isFinishing());
        chat.finish();

        click(settings.get().findViewById(R.id.btn_back));
        assertTrue(settings.get().isFinishing());
        // home stays: nothing started, nothing finished
        assertEquals(null, shadowOf(settings.get()).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
