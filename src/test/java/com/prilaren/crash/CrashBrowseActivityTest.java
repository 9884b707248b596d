package com.prilaren.crash;

import static com.prilaren.DebugTestSupport.crashLogs;
import static com.prilaren.DebugTestSupport.rows;
import static com.prilaren.DebugTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.DebugTestSupport;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.crash.acitivity.CrashDetailDialog;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.debug.DebugTools;
import com.velnoza.logomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashBrowseActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = DebugTestSupport.setUp();
        DebugTools.init(true, app);
    }

    @After
    public void tearDown() {
        DebugTestSupport.tearDown();
    }

    private static void crashInThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private static List<String> anrNames(List<CrashLog> logs) {
        List<String> names = new ArrayList<>();
        for (CrashLog log : logs) {
            names.add(log.anr.activity);
        }
        return names;
    }

    @Test
    public void crashAndAnrAreListedUnderTheirTabsAndTheResolvedMarkIsKept() throws Exception {
        crashInThread("boom");
        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("java.lang.IllegalStateException", text(rows.get(0), R.id.tv_exception_name).getText().toString());
        assertEquals("1", text(rows.get(0), R.id.tv_count).getText().toString());

        // the row's detail shows the whole trace
        rows.get(0).findViewById(R.id.ll_exception_content).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof CrashDetailDialog);
        String trace = ((TextView) detail.findViewById(R.id.tv_crash_log)).getText().toString();
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(trace, trace.contains("CrashBrowseActivityTest"));
        detail.findViewById(R.id.tv_back).performClick();

        // the main thread blocked past the watchdog's 5 s is recorded as an ANR of this screen
        String screen = CrashBrowseActivity.class.getCanonicalName();
        long end = System.currentTimeMillis() + 20_000;
        while (!anrNames(crashLogs(false, false)).contains(screen) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        activity.findViewById(R.id.tv_anr_unresolved).performClick();
        settle();
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(text(row, R.id.tv_exception_name).getText().toString());
            assertTrue(text(row, R.id.tv_exception_trace).getText().toString().startsWith("ANR in "));
        }
        assertTrue(names.toString(), names.contains(screen));

        // marking the crash resolved moves it to the resolved tab
        activity.findViewById(R.id.tv_unresolved).performClick();
        settle();
        rows(list).get(0).findViewById(R.id.cb_resolve).performClick();
        settle();
        assertTrue(rows(list).isEmpty());
        activity.findViewById(R.id.tv_resolved).performClick();
        settle();
        rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("java.lang.IllegalStateException", text(rows.get(0), R.id.tv_exception_name).getText().toString());

        // and the mark is read back from the file by a new recorder
        DebugTestSupport.restartCrashRecorder();
        List<CrashLog> resolved = crashLogs(true, true);
        assertEquals(1, resolved.size());
        assertEquals("boom", resolved.get(0).exception.message);
        assertTrue(crashLogs(false, true).isEmpty());
    }

    @Test
    public void theSameCrashAgainReopensItsResolvedRecordAndCountsIt() throws Exception {
        crashInThread("same");
        settle();
        crashLogs(false, true).get(0).resolved = true;
        crashInThread("same");
        crashInThread("other");
        settle();

        List<CrashLog> open = crashLogs(false, true);
        assertEquals(2, open.size());
        assertEquals("other", open.get(0).exception.message);
        assertEquals("same", open.get(1).exception.message);
        assertEquals(2, open.get(1).crashCount);
        assertTrue(crashLogs(true, true).isEmpty());
    }
}
