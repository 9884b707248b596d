package com.velnoza.logomaker.view.sticker;

import static com.velnoza.logomaker.view.sticker.StickerPanelTest.click;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.idle;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.idleFor;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.importAlbum;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.png;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.stickers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.helper.MagnifierState;
import com.velnoza.logomaker.view.CircleColorView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The eraser on an album sticker: strokes, brush size, magnifier, and the mask kept in the saved work. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEraserTest extends AppTestSupport {

    /** A point of the sticker's content, as a fraction of its size, in touchPointView's coordinates. */
    private static float[] at(View touch, View content, float fx, float fy) {
        int[] t = new int[2];
        int[] c = new int[2];
        touch.getLocationInWindow(t);
        content.getLocationInWindow(c);
        return new float[]{c[0] - t[0] + content.getWidth() * fx, c[1] - t[1] + content.getHeight() * fy};
    }

    private static void stroke(View touch, View content, float fy, float fx0, float fx1, Runnable whileDown) {
        long t = SystemClock.uptimeMillis();
        float[] p0 = at(touch, content, fx0, fy);
        float[] p1 = at(touch, content, fx1, fy);
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p0[0], p0[1], 0));
        idle();
        for (int i = 1; i <= 8; i++) {
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
                    p0[0] + (p1[0] - p0[0]) * i / 8, p1[1], 0));
            idle();
        }
        whileDown.run();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, p1[0], p1[1], 0));
        idle();
    }

    @Test
    public void eraserErasesAndRestoresAndTheMaskIsKeptInTheSavedWork() throws Exception {
        org.robolectric.android.controller.ActivityController<Activity> start = startApp();
        // the home screen builds its pages once it has the window's focus
        start.windowFocusChanged(true);
        Activity home = start.get();
        idle();
        click(home.findViewById(R.id.btn_add));
        EditActivity edit = follow(home, EditActivity.class).get();
        idle();
        click(edit.findViewById(R.id.bt_sticker));
        importAlbum(edit, png(200, 100, 0xff3366cc), 2f);
        StickerView sticker = stickers(edit).get(0);
        StickerImageView content = (StickerImageView) sticker.getContentView();

        click(edit.findViewById(R.id.bt_eraser));
        View touch = edit.findViewById(R.id.touchPointView);
        CircleColorView brush = edit.findViewById(R.id.eraserView);
        View magnifier = edit.findViewById(R.id.magnifierView);
        TextView sizeText = edit.findViewById(R.id.tvEraserSize);
        assertTrue(touch.isShown());
        assertTrue(brush.isShown());
        assertEquals("20", sizeText.getText().toString());
        int diameter20 = brush.diameter;

        // the brush size bar: the number and the brush circle follow it
        SeekBar size = edit.findViewById(R.id.eraser_size_seek_bar);
        AlbumStickerTest.drag(size, size.getWidth() * 0.2f, size.getHeight() / 2f, size.getWidth() * 0.6f, size.getHeight() / 2f);
        int chosen = Integer.parseInt(sizeText.getText().toString());
        assertTrue(chosen > 20);
        assertEquals(diameter20 + chosen - 20, brush.diameter);
        assertEquals(brush.diameter, (int) content.brushRadius);

        // erase a band across the middle; the magnifier shows while the finger is down and
        // follows it
        float[][] anchors = new float[2][];
        stroke(touch, content, 0.5f, 0.1f, 0.5f, () -> {
            assertTrue(magnifier.isShown());
            anchors[0] = MagnifierState.instance.anchor.clone();
        });
        assertFalse(magnifier.isShown());
        assertEquals(1, content.pointLists.size());
        // restore the right half of it
        click(edit.findViewById(R.id.bt_eraser_restore));
        stroke(touch, content, 0.5f, 0.5f, 0.35f, () -> anchors[1] = MagnifierState.instance.anchor.clone());
        assertEquals(2, content.pointLists.size());
        assertNotEquals(anchors[0][0], anchors[1][0], 1f);

        // done leaves the eraser and writes the mask
        click(edit.findViewById(R.id.bt_done));
        waitFor(() -> content.sticker.eraserPath != null && new File(content.sticker.eraserPath).length() > 0);
        idleFor(500);
        String maskPath = content.sticker.eraserPath;
        Bitmap mask = BitmapFactory.decodeFile(maskPath);
        assertNotNull(mask);
        int w = mask.getWidth();
        int h = mask.getHeight();
        assertEquals(0, Color.alpha(mask.getPixel((int) (w * 0.2f), h / 2)));
        assertEquals(255, Color.alpha(mask.getPixel((int) (w * 0.45f), h / 2)));
        assertEquals(255, Color.alpha(mask.getPixel((int) (w * 0.8f), h / 10)));

        // close the panel and leave the editor: the work is saved
        click(edit.findViewById(R.id.bt_done));
        idleFor(1000);
        click(edit.findViewById(R.id.bt_back));
        assertTrue(edit.isFinishing());

        // reopen it from My works
        click(home.findViewById(R.id.btn_works));
        waitFor(() -> home.findViewById(R.id.content_recycle) != null
                && ((RecyclerView) home.findViewById(R.id.content_recycle)).getChildCount() > 0);
        click(((RecyclerView) home.findViewById(R.id.content_recycle)).getChildAt(0));
        EditActivity reopened = follow(home, EditActivity.class).get();
        idleFor(1000);
        StickerImageView again = (StickerImageView) stickers(reopened).get(0).getContentView();
        assertEquals(maskPath, again.sticker.eraserPath);
        assertNotNull(again.getEraserBitmap());
        assertEquals(0, Color.alpha(again.getEraserBitmap().getPixel((int) (again.getEraserBitmap().getWidth() * 0.2f), again.getEraserBitmap().getHeight() / 2)));
    }
}
