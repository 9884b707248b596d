package com.prilaren.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.prilaren.DebugTestSupport;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.velnoza.logomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugToolsTest {
    private Application app;
    private Activity activity;
    private View trigger;

    @Before
    public void setUp() throws Exception {
        app = DebugTestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        trigger = new View(activity);
        activity.setContentView(trigger);
    }

    @After
    public void tearDown() {
        DebugTools.release();
        DebugTestSupport.tearDown();
    }

    private void tap(int times) {
        for (int i = 0; i < times; i++) {
            trigger.performClick();
        }
    }

    @Test
    public void fiveQuickTapsOpenTheMenuAndItsButtonsOpenTheBrowsers() {
        DebugTools.init(true, app);
        DebugTools.bindTrigger(trigger);

        tap(4);
        assertNull(ShadowDialog.getLatestDialog());
        tap(1);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof DebugMenuDialog);
        assertTrue(menu.isShowing());

        menu.findViewById(R.id.tv_crash_debug).performClick();
        assertFalse(menu.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashBrowseActivity.class.getName(), started.getComponent().getClassName());

        tap(5);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.tv_event_debug).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventSelectActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void slowTapsDoNotOpenTheMenu() throws InterruptedException {
        DebugTools.init(true, app);
        DebugTools.bindTrigger(trigger);

        tap(4);
        Thread.sleep(600);
        tap(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void whenOffNothingIsRecordedAndTapsDoNothing() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // a recorder left recording, as after an earlier run with the tools on
        EventRecorder.getInstance().initialize();
        EventRecorder.getInstance().setRecording(true);
        DebugTools.init(false, app);
        DebugTools.bindTrigger(trigger);

        tap(5);
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

        EventTracker.logLocationEvent("open_home", "1.2");
        assertTrue(DebugTestSupport.eventRecords().isEmpty());
        assertTrue(DebugTestSupport.versionRecords().isEmpty());
        assertTrue(DebugTestSupport.crashLogs(false, true).isEmpty());
    }
}
