package com.prilaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.CrashRecorder;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.bean.EventRecord;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.utils.AppContextHolder;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** What the debug-tool tests share: fresh recorders per test and waits for their worker threads. */
public final class DebugTestSupport {
    private static Thread.UncaughtExceptionHandler savedHandler;

    /** Sets the app context and starts both recorders afresh, as a new process would. */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        AppContextHolder.appContext = app;
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        restartCrashRecorder();
        Constructor<EventRecorder> constructor = EventRecorder.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field holder = Class.forName(EventRecorder.class.getName() + "$InstanceHolder").getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        holder.set(null, constructor.newInstance());
        return app;
    }

    /** The crash catcher is process-wide: each test puts back the handler it found. */
    public static void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /** The next getInstance reads the records file again. */
    public static void restartCrashRecorder() throws Exception {
        Field instance = CrashRecorder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static List<CrashLog> crashLogs(boolean resolved, boolean isCrash) throws Exception {
        AtomicReference<List<CrashLog>> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        CrashRecorder.getInstance().queryLogs(list -> {
            result.set(list);
            latch.countDown();
        }, resolved, isCrash);
        latch.await(5, TimeUnit.SECONDS);
        return result.get();
    }

    public static List<EventRecord> eventRecords() throws Exception {
        AtomicReference<List<EventRecord>> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        EventRecorder.getInstance().getEventRecords(list -> {
            result.set(list);
            latch.countDown();
        });
        latch.await(5, TimeUnit.SECONDS);
        return result.get();
    }

    public static List<VersionRecord> versionRecords() throws Exception {
        AtomicReference<List<VersionRecord>> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        EventRecorder.getInstance().getVersionRecords(list -> {
            result.set(new ArrayList<>(list));
            latch.countDown();
        });
        latch.await(5, TimeUnit.SECONDS);
        return result.get();
    }

    /** Lets queued recorder work finish, then runs what it posted to the main thread. */
    public static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            crashLogs(false, true);
            eventRecords();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays the list out and returns its rows. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
