package com.velnoza.logomaker.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadUtilTest {

    /** The callers' delayed jobs touch views, whatever their names say. */
    @Test
    public void delayedJobsRunOnTheMainThreadAfterTheirDelay() {
        List<Looper> ranOn = new ArrayList<>();
        ThreadUtil.runAsyncDelayed(() -> ranOn.add(Looper.myLooper()), 50);
        ThreadUtil.runInBackgroundDelayed(() -> ranOn.add(Looper.myLooper()), 500);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, ranOn.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, ranOn.size());
        assertEquals(Looper.getMainLooper(), ranOn.get(0));
        assertEquals(Looper.getMainLooper(), ranOn.get(1));
    }
}
