package com.velnoza.logomaker.view.sticker;

import static com.velnoza.logomaker.view.sticker.StickerPanelTest.click;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.idle;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.idleFor;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.importAlbum;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.openEditor;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.png;
import static com.velnoza.logomaker.view.sticker.StickerPanelTest.stickers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An album image as a sticker: the adjust tab, with the panel's undo and redo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumStickerTest extends AppTestSupport {

    @After
    public void tearDown() throws Exception {
        clearPicasso();
    }

    /** A slow drag (no fling) across a view, in its own coordinates. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    static View ruler(EditActivity edit, int id) {
        return ((ViewGroup) edit.findViewById(id)).getChildAt(0);
    }

    @Test
    public void adjustChangesTheAlbumStickerAndUndoRedoReplayIt() throws Exception {
        EditActivity edit = openEditor();
        click(edit.findViewById(R.id.bt_sticker));
        importAlbum(edit, png(200, 100, 0xff3366cc), 2f);
        StickerView sticker = stickers(edit).get(0);
        StickerImageView content = (StickerImageView) sticker.getContentView();
        assertEquals("Album", content.sticker.stickerGroup);
        // an album image is in an NM group: the colour tab is hidden, as for NM catalogue groups
        assertEquals(View.GONE, edit.findViewById(R.id.rl_disk).getVisibility());

        click(edit.findViewById(R.id.bt_adjust));
        assertTrue(edit.findViewById(R.id.rl_adjust).isShown());
        TextView sizeText = edit.findViewById(R.id.tvSize);
        TextView rotateText = edit.findViewById(R.id.tvRotate);
        TextView opacityText = edit.findViewById(R.id.tvOpacity);
        assertEquals("100%", sizeText.getText().toString());
        float width0 = sticker.getContentW();

        // size: drag the ruler to the left of its scale (larger values)
        View sizeRuler = ruler(edit, R.id.size_scroll);
        drag(sizeRuler, 300, 20, 100, 20);
        float width1 = sticker.getContentW();
        assertNotEquals(width0, width1, 0.5f);

        // rotation
        View rotateRuler = ruler(edit, R.id.rotate_scroll);
        drag(rotateRuler, 300, 20, 200, 20);
        float rotation1 = sticker.getRotation();
        assertNotEquals(0f, rotation1, 0.01f);

        // opacity: the seek bar dragged to 40 %
        SeekBar opacity = edit.findViewById(R.id.opacity_seek_bar);
        drag(opacity, opacity.getWidth() * 0.5f, opacity.getHeight() / 2f, opacity.getWidth() * 0.4f, opacity.getHeight() / 2f);
        float alpha1 = content.getAlpha();
        assertTrue(alpha1 < 1f);

        // undo the three steps, newest first, then redo them
        View undo = edit.findViewById(R.id.bt_sub_undo);
        View redo = edit.findViewById(R.id.bt_sub_redo);
        click(undo);
        assertEquals(1f, content.getAlpha(), 0.01f);
        click(undo);
        assertEquals(0f, sticker.getRotation(), 0.01f);
        click(undo);
        assertEquals(width0, sticker.getContentW(), 1f);
        click(redo);
        assertEquals(width1, sticker.getContentW(), 1f);
        click(redo);
        assertEquals(rotation1, sticker.getRotation(), 0.01f);
        click(redo);
        assertEquals(alpha1, content.getAlpha(), 0.01f);
    }

    @Test
    public void cancelDiscardsEraserStrokesAndThePanelRemovesTheStickerItAdded() throws Exception {
        EditActivity edit = openEditor();
        click(edit.findViewById(R.id.bt_sticker));
        importAlbum(edit, png(100, 100, 0xff3366cc), 1f);
        StickerView sticker = stickers(edit).get(0);
        StickerImageView content = (StickerImageView) sticker.getContentView();
        String albumFile = content.sticker.stickerName;
        assertTrue(new java.io.File(albumFile).exists());

        click(edit.findViewById(R.id.bt_eraser));
        View touch = edit.findViewById(R.id.touchPointView);
        drag(touch, touch.getWidth() / 2f - 50, touch.getHeight() / 2f, touch.getWidth() / 2f + 50, touch.getHeight() / 2f);
        assertEquals(1, content.pointLists.size());
        // cancel leaves the eraser only: strokes are dropped, no mask is written
        click(edit.findViewById(R.id.bt_cancel));
        idleFor(1000);
        assertEquals(View.INVISIBLE, touch.getVisibility());
        assertTrue(content.pointLists.isEmpty());
        assertEquals(null, content.sticker.eraserPath);
        assertTrue(edit.findViewById(R.id.bt_container).isShown());

        // cancel of the panel takes back the sticker added while it was open, and its file
        click(edit.findViewById(R.id.bt_cancel));
        idleFor(1000);
        assertTrue(stickers(edit).isEmpty());
        assertFalse(new java.io.File(albumFile).exists());
    }
}
