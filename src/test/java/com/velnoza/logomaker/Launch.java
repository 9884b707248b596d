package com.velnoza.logomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command, not a test (surefire's default run leaves this name out):
 *
 * <pre>mvn -B test -Dtest=Launch</pre>
 *
 * Runs the app under Robolectric the way Android starts it: the stand-in server is started and
 * the HTTP setting pointed at it first (AppTestSupport), Robolectric creates the Application the
 * manifest names, the manifest's content providers are created, and the activity the manifest
 * marks as launcher is started from the launcher's intent, resumed and given window focus. The
 * main thread then runs until the app is quiet (requests, downloads and image loads done), the
 * activity on top and the texts it shows (and those of a dialog over it) are printed, and the
 * screen is drawn into target/launch/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestSupport {
    private static final long QUIET_MS = 2_000;
    private static final long MAX_MS = 30_000;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installContentProviders(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName launcher = intent.getComponent();
        Class<? extends Activity> activityClass = Class.forName(launcher.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controller.windowFocusChanged(true);
        idleUntilQuiet();

        Activity top = controller.get();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Top activity: " + top.getClass().getName());
        View screen = top.getWindow().getDecorView();
        System.out.println("Texts:");
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog: " + dialog.getClass().getName());
            for (String text : visibleTexts(dialogView)) {
                System.out.println("  " + text);
            }
        }

        File png = new File("target/launch/screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            draw(screen, dialogView).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Creates the content providers the manifest declares, as Android does when it starts the app
     * (Robolectric leaves them out): among them androidx.startup's, which starts WorkManager.
     */
    public static void installContentProviders(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (info.providers == null) {
            return;
        }
        for (ProviderInfo providerInfo : info.providers) {
            ContentProvider provider = Class.forName(providerInfo.name).asSubclass(ContentProvider.class)
                    .getDeclaredConstructor().newInstance();
            provider.attachInfo(app, providerInfo);
            ShadowContentResolver.registerProviderInternal(providerInfo.authority, provider);
        }
    }

    /**
     * Runs the main thread, its clock going on with the real one (delayed work such as Picasso's
     * batched deliveries waits for it), until no request reached the stand-in server for QUIET_MS.
     */
    private static void idleUntilQuiet() throws InterruptedException {
        long start = System.currentTimeMillis();
        long lastChange = start;
        int requests = -1;
        while (System.currentTimeMillis() - start < MAX_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (server.requests.size() != requests) {
                requests = server.requests.size();
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange > QUIET_MS) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /** Texts of the views shown inside the window's bounds (a pager's other page is not). */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The activity's window, and a dialog's window dimmed over it in the middle, as on screen. */
    private static Bitmap draw(View screen, View dialogView) {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialogView != null) {
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.save();
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
