package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Export from the editor's save panel, as a non-VIP user: the image files' pixels matter here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditExportTest extends AppTestSupport {

    /** Runs the main thread, its clock going on, until the editor has started the next screen. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return next;
    }

    private static Bitmap export(EditActivity edit, int button) throws InterruptedException {
        edit.findViewById(R.id.bt_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = nextStarted(edit);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("imagePath");
        // The circle and transparent exports are PNG files, flagged so to the result screen.
        assertEquals(button != R.id.bt_round, result.getBooleanExtra("isPng", false));
        assertEquals(button != R.id.bt_round, path.endsWith(".png"));
        Bitmap image = BitmapFactory.decodeFile(path);
        assertEquals(1080, image.getWidth());
        assertEquals(1080, image.getHeight());
        // The save panel is closed before the next export, as the user does.
        edit.findViewById(R.id.save_mask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return image;
    }

    private static void assertColour(int expected, int actual) {
        assertEquals(Color.alpha(expected), Color.alpha(actual));
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }

    @Test
    public void exportWritesTheChosenImageAndOpensTheResultWithItAdsAskedForShowNone() throws Exception {
        // Three saves done before: this one is the fourth, when the interstitial is due.
        PreferenceStore.getInstance().setSaveFreeCount(3);
        ActivityController<Activity> home = startApp();
        home.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView groups = home.get().findViewById(R.id.recycler_view);
        ((RecyclerView) groups.getChildAt(1).findViewById(R.id.rvTemplates)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditActivity edit = follow(home.get(), EditActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The banner is asked for in its place; the stand-in fills it with nothing.
        ViewGroup adLayout = edit.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        AdView banner = (AdView) adLayout.getChildAt(0);
        assertEquals(0, banner.getChildCount());

        // Without the storage permission download asks for it and saves nothing; once the host
        // grants it, download is tapped again.
        edit.findViewById(R.id.bt_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(edit).getNextStartedActivity().getAction());
        assertTrue(edit.findViewById(R.id.bt_download).isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int blue = -14776091;
        // The square JPG: the template's colour to its corners. (The interstitial was due and,
        // none loaded, the result screen opened straight away.)
        Bitmap round = export(edit, R.id.bt_round);
        assertColour(blue, round.getPixel(5, 5));
        // The circle PNG: clear corners, the colour inside.
        Bitmap circle = export(edit, R.id.bt_circle);
        assertEquals(0, Color.alpha(circle.getPixel(5, 5)));
        assertColour(blue, circle.getPixel(540, 100));
        // The transparent PNG: no background at all.
        Bitmap clear = export(edit, R.id.bt_transparent);
        assertEquals(0, Color.alpha(clear.getPixel(5, 5)));
        assertEquals(0, Color.alpha(clear.getPixel(540, 100)));
        assertEquals(6, PreferenceStore.getInstance().getSaveFreeCount());
    }
}
