package com.velnoza.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prilaren.network.HttpClientFactory;
import com.squareup.picasso.Picasso;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * What the tests that start MyApplication (the manifest's application) share. Its onCreate already
 * asks the servers for the rate config and the unread count, so the stand-in server is started
 * before it, from @BeforeClass.
 */
public abstract class AppTestSupport {
    protected static LocalServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = LocalServer.start(new File("stubs/www"));
        System.setProperty(HttpClientFactory.LOCAL_SERVER, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpClientFactory.LOCAL_SERVER);
        server.stop();
    }

    /**
     * MyApplication.onCreate sets Picasso's singleton, which can be set once per class loader, and
     * Robolectric keeps the class loader for every test of a class: call from @After when a class
     * has more than one test.
     */
    public static void clearPicasso() throws ReflectiveOperationException {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main thread until the condition holds (HTTP answers and downloads end on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the manifest marks as launcher, from the launcher's intent, as Android does. */
    public static ActivityController<Activity> startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launch.installContentProviders(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the activity that `from` started last (its intent as sent), and checks its class. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }
}
