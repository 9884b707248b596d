package com.prilaren.googleanalysis.debug;

import static com.prilaren.DebugTestSupport.eventRecords;
import static com.prilaren.DebugTestSupport.rows;
import static com.prilaren.DebugTestSupport.settle;
import static com.prilaren.DebugTestSupport.versionRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.DebugTestSupport;
import com.prilaren.debug.DebugTools;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.googleanalysis.debug.activity.EventBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.googleanalysis.debug.activity.VersionFilterDialog;
import com.prilaren.googleanalysis.debug.bean.EventRecord;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.googleanalysis.debug.service.FloatViewService;
import com.velnoza.logomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDebugTest {
    private Application app;
    private EventSelectActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = DebugTestSupport.setUp();
        DebugTools.init(true, app);
        activity = Robolectric.buildActivity(EventSelectActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_list);
        activity.findViewById(R.id.cb_recording).performClick();
        assertTrue(EventRecorder.getInstance().isRecording());
    }

    @After
    public void tearDown() {
        DebugTestSupport.tearDown();
    }

    private static List<String> texts(RecyclerView recyclerView, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(recyclerView)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString().trim());
        }
        return texts;
    }

    private void search(String key) throws Exception {
        ((EditText) activity.findViewById(R.id.et_search)).setText(key);
        activity.findViewById(R.id.tv_search).performClick();
        settle();
    }

    @Test
    public void eventsAreRecordedPerVersionAndTheScreenFiltersAndSearchesThem() throws Exception {
        EventTracker.logLocationEvent("open home", "1.2");
        EventTracker.logLocationEvent("save logo", "1.3");
        EventTracker.logTypedEvent("export", "png", "1.3");
        settle();

        List<VersionRecord> versions = versionRecords();
        assertEquals(2, versions.size());
        assertEquals("1.3", versions.get(0).version);
        assertEquals("save_logo", versions.get(0).eventList.get(0).event);
        assertEquals("export_png", versions.get(0).eventList.get(1).event);
        assertEquals("1.2", versions.get(1).version);
        assertEquals("open_home", versions.get(1).eventList.get(0).event);
        assertEquals(3, eventRecords().size());

        search("");
        assertEquals(Arrays.asList("1.3", "save_logo", "export_png", "1.2", "open_home"), texts(list, R.id.cb_check));
        search("save");
        assertEquals(Arrays.asList("1.3", "save_logo"), texts(list, R.id.cb_check));

        activity.findViewById(R.id.tv_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof VersionFilterDialog);
        settle();
        RecyclerView versionList = filter.findViewById(R.id.rv_versions);
        assertEquals(Arrays.asList("1.3", "1.2"), texts(versionList, R.id.cb_check));
        rows(versionList).get(1).performClick();
        filter.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(Arrays.asList("1.2", "open_home"), texts(list, R.id.cb_check));
    }

    @Test
    public void aWatchedEventIsRecordedEveryTimeOthersOnlyOnce() throws Exception {
        EventTracker.logLocationEvent("save", "2.0");
        EventTracker.logLocationEvent("save", "2.0");
        settle();
        assertEquals(1, eventRecords().size());

        search("");
        CheckBox eventBox = (CheckBox) rows(list).get(1);
        assertEquals("save", eventBox.getText().toString().trim());
        eventBox.performClick();
        settle();
        EventTracker.logLocationEvent("save", "2.0");
        settle();
        assertEquals(2, eventRecords().size());

        // clearing the watched events stops the repeats and unticks the rows
        activity.findViewById(R.id.tv_clear_pending).performClick();
        settle();
        assertFalse(((CheckBox) rows(list).get(1)).isChecked());
        EventTracker.logLocationEvent("save", "2.0");
        settle();
        assertEquals(2, eventRecords().size());

        // watching the newest version ticks it and its events
        activity.findViewById(R.id.tv_pend_newest).performClick();
        settle();
        assertTrue(((CheckBox) rows(list).get(0)).isChecked());
        assertTrue(((CheckBox) rows(list).get(1)).isChecked());
        EventTracker.logLocationEvent("save", "2.0");
        settle();
        assertEquals(3, eventRecords().size());
    }

    private View overlay() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof TextView
                    && "Data".contentEquals(((TextView) ((ViewGroup) view).getChildAt(0)).getText())) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void theFloatingViewShowsTheLatestEventAndOpensTheRecordedEvents() throws Exception {
        CheckBox floatBox = activity.findViewById(R.id.cb_float);
        // without the overlay permission the settings screen opens instead
        floatBox.performClick();
        assertFalse(floatBox.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        floatBox.performClick();
        assertTrue(EventRecorder.getInstance().isFloatDisplay());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), start.getComponent().getClassName());
        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class, start).create();

        EventTracker.logLocationEvent("first", "2.0");
        EventTracker.logLocationEvent("second", "2.0");
        settle();
        ViewGroup overlay = (ViewGroup) overlay();
        assertEquals("second", ((TextView) overlay.getChildAt(1)).getText().toString());

        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(EventBrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertTrue((browse.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        EventBrowseActivity browser = Robolectric.buildActivity(EventBrowseActivity.class, browse).setup().get();
        settle();
        RecyclerView records = browser.findViewById(R.id.rv_list);
        assertEquals(Arrays.asList("second", "first"), texts(records, R.id.tv_event));

        browser.findViewById(R.id.tv_clear).performClick();
        settle();
        assertTrue(rows(records).isEmpty());
        List<EventRecord> left = eventRecords();
        assertTrue(left.isEmpty());
        assertEquals("", ((TextView) overlay.getChildAt(1)).getText().toString());

        floatBox.performClick();
        assertFalse(EventRecorder.getInstance().isFloatDisplay());
        assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(overlay());
    }
}
