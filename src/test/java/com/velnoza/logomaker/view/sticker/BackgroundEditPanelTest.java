package com.velnoza.logomaker.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** The editor's background panel, its colour swatches, the custom colour panel and the hex keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundEditPanelTest extends AppTestSupport {
    private static final int RED = Color.parseColor("#E53935");

    private EditActivity edit;
    private View panel;

    @Before
    public void openBackgroundPanel() throws Exception {
        Activity main = startApp().get();
        tap(main.findViewById(R.id.btn_add));
        edit = follow(main, EditActivity.class).get();
        idle();
        tap(edit.findViewById(R.id.bt_background));
        panel = (View) edit.findViewById(R.id.view_pager_background).getParent();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        clearPicasso();
    }

    @Test
    public void swatchesSetTheBackgroundWhiteIsNoneAndDoneIsOneUndoStep() throws Exception {
        RecyclerView groups = panel.findViewById(R.id.recycle_group);
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Color", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_group)).getText().toString());
        assertEquals(8, swatches().getAdapter().getItemCount());
        assertEquals(Color.WHITE, background());

        tapSwatch(3);
        assertEquals(RED, background());
        assertFalse((Boolean) field(edit, "backgroundTransparent"));
        tapSwatch(1);
        assertEquals(Color.WHITE, background());
        assertTrue((Boolean) field(edit, "backgroundTransparent"));
        tapSwatch(3);
        tap(panel.findViewById(R.id.bt_done));
        assertFalse(panel.isShown());

        tap(edit.findViewById(R.id.bt_undo));
        assertEquals(Color.WHITE, background());
        assertTrue((Boolean) field(edit, "backgroundTransparent"));
        tap(edit.findViewById(R.id.bt_redo));
        assertEquals(RED, background());
    }

    @Test
    public void openPanelAsksForEachIconOnce() throws Exception {
        // ten seconds with the panel open, the downloads' ends reaching the main thread as they come;
        // the downloaded files stay for the class's later tests, so once in the class
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        RecyclerView groups = panel.findViewById(R.id.recycle_group);
        assertNotNull(((ImageView) groups.getChildAt(1).findViewById(R.id.iv_group)).getDrawable());
        assertEquals(1, Collections.frequency(server.requests, "/lts/group/background_paper.webp"));
        assertEquals(1, Collections.frequency(server.requests, "/lts/thumbnail/background/paper_1.webp"));
    }

    @Test
    public void customColourPreviewsLiveCancelPutsBackDoneKeeps() throws Exception {
        tapSwatch(3);
        tapSwatch(0);
        View wheel = edit.findViewById(R.id.color_picker);
        View colourPanel = (View) wheel.getParent();
        assertTrue(wheel.isShown());

        drag(wheel, 0.8f, 0.7f, 0.7f, 0.6f);
        int dragged = background();
        assertNotEquals(RED, dragged);
        assertEquals(String.format("#%06X", 0xFFFFFF & dragged), ((TextView) colourPanel.findViewById(R.id.tv_hex)).getText().toString());
        tap(colourPanel.findViewById(R.id.bt_cancel));
        assertEquals(RED, background());
        assertFalse(wheel.isShown());

        tapSwatch(0);
        drag(wheel, 0.8f, 0.7f, 0.7f, 0.6f);
        tap(colourPanel.findViewById(R.id.bt_done));
        assertEquals(dragged, background());
        tap(panel.findViewById(R.id.bt_done));
        tap(edit.findViewById(R.id.bt_undo));
        assertEquals(Color.WHITE, background());
        tap(edit.findViewById(R.id.bt_redo));
        assertEquals(dragged, background());
    }

    @Test
    public void hexKeypadAppliesSixDigitsOnlyAndAnIncompleteCodeTurnsRed() throws Exception {
        tapSwatch(3);
        tapSwatch(0);
        View colourPanel = (View) edit.findViewById(R.id.color_picker).getParent();
        tap(colourPanel.findViewById(R.id.tv_hex));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tvDone).getRootView();
        EditText field = dialog.findViewById(R.id.color_message);
        assertEquals("E53935", field.getText().toString());

        dialog.findViewById(R.id.tvDelete).performLongClick();
        idle();
        for (int key : new int[]{R.id.tv1, R.id.tvE, R.id.tv8, R.id.tv8, R.id.tvE}) {
            tap(dialog.findViewById(key));
        }
        assertEquals("1E88E", field.getText().toString());
        assertEquals(Color.RED, field.getCurrentTextColor());
        assertEquals(RED, background());

        tap(dialog.findViewById(R.id.tv5));
        assertEquals(Color.BLACK, field.getCurrentTextColor());
        assertEquals(Color.parseColor("#1E88E5"), background());
        tap(dialog.findViewById(R.id.tvDone));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("#1E88E5", ((TextView) colourPanel.findViewById(R.id.tv_hex)).getText().toString());

        tap(colourPanel.findViewById(R.id.bt_done));
        tap(panel.findViewById(R.id.bt_done));
        tap(edit.findViewById(R.id.bt_undo));
        assertEquals(Color.WHITE, background());
        tap(edit.findViewById(R.id.bt_redo));
        assertEquals(Color.parseColor("#1E88E5"), background());
    }

    @Test
    public void cancelsPutBackWhatWasThere() throws Exception {
        // the background panel's cancel: the colour it opened on, and no undo step
        tapSwatch(3);
        tap(panel.findViewById(R.id.bt_cancel));
        assertEquals(Color.WHITE, background());
        assertFalse(edit.findViewById(R.id.bt_undo).isSelected());

        // the keypad's cancel: the colour it opened on, after a typed one was shown
        tap(edit.findViewById(R.id.bt_background));
        tapSwatch(3);
        tapSwatch(0);
        View colourPanel = (View) edit.findViewById(R.id.color_picker).getParent();
        tap(colourPanel.findViewById(R.id.tv_hex));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tvDone).getRootView();
        dialog.findViewById(R.id.tvDelete).performLongClick();
        for (int key : new int[]{R.id.tv0, R.id.tv0, R.id.tv0, R.id.tv0, R.id.tvF, R.id.tvF}) {
            tap(dialog.findViewById(key));
        }
        assertEquals(Color.BLUE, background());
        tap(dialog.findViewById(R.id.tvCancel));
        assertEquals(RED, background());
        assertEquals("#E53935", ((TextView) colourPanel.findViewById(R.id.tv_hex)).getText().toString());
    }

    private RecyclerView swatches() {
        return find(panel.findViewById(R.id.view_pager_background), RecyclerView.class);
    }

    private void tapSwatch(int position) {
        tap(swatches().findViewHolderForAdapterPosition(position).itemView);
    }

    private int background() throws Exception {
        View image = (View) field(edit, "backgroundImage");
        return ((ColorDrawable) image.getBackground()).getColor();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    /** A finger down at one point of v and up at another, in fractions of its size. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        float w = v.getWidth();
        float h = v.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * x0, h * y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * x1, h * y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * x1, h * y1, 0));
        idle();
    }
}
