package com.velnoza.logomaker.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StrokeTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The text jobs of the editor, each from the app's start: home's add button opens a blank editor,
 * its text button adds a text and opens the text panel. Each change is undone and redone with the
 * panel's own undo and redo buttons (bt_sub_undo, bt_sub_redo). Native graphics, because the text
 * box is sized from measured text (the legacy mode measures one pixel per character).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditPanelTest extends AppTestSupport {
    private EditActivity edit;
    private View panel;
    private StrokeTextView text;

    @After
    public void tearDown() throws ReflectiveOperationException {
        clearPicasso();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void textButtonAddsTextAndOpensPanel() throws Exception {
        addText();
        assertEquals(" Double Tap to Edit", text.getText().toString());
        assertEquals(text.getText().toString(), element().text);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.findViewById(R.id.fl_font).isShown());
        // the keyboard is asked for at once: the mask covers the canvas
        assertEquals(View.VISIBLE, edit.findViewById(R.id.mask).getVisibility());
        // the font list marks the new text's font (its name is the list's own)
        RecyclerView serif = panel.findViewById(R.id.view_pager_font).findViewById(0);
        assertTrue(serif.getChildAt(0).findViewById(R.id.container).isSelected());
        // its cell shows the font's picture (the shipped one, which holds its name)
        waitFor(() -> ((ImageView) serif.getChildAt(0).findViewById(R.id.iv_font)).getDrawable() != null);
    }

    @Test
    public void keyboardBarEditsTextAndBoxResizes() throws Exception {
        addText();
        int width = box().getWidth();
        KeyboardInputPanel bar = keyboardUp();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(" Double Tap to Edit", bar.inputField.getText().toString());

        bar.inputField.setText("Logo");
        click(bar.findViewById(R.id.bt_keyboard_done));
        assertEquals("Logo", text.getText().toString());
        assertEquals("Logo", element().text);
        assertTrue(box().getWidth() < width);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void fontNotShippedDownloadsAndApplies() throws Exception {
        addText();
        String dejaVu = "DejaVu Sans Mono Oblique";
        assertFalse(ResManager.getInstance().getFontFile(dejaVu).exists());
        int width = box().getWidth();
        click(((RecyclerView) panel.findViewById(R.id.recycle_group)).getChildAt(1));
        RecyclerView mono = panel.findViewById(R.id.view_pager_font).findViewById(1);
        View item = mono.getChildAt(0);
        // the font's picture comes from the server
        waitFor(() -> ((ImageView) item.findViewById(R.id.iv_font)).getDrawable() != null);
        item.performClick();
        // the download's progress ring shows until its end reaches the main thread
        assertEquals(View.VISIBLE, item.findViewById(R.id.donut_progress).getVisibility());

        waitFor(() -> dejaVu.equals(element().fontName));
        assertTrue(ResManager.getInstance().getFontFile(dejaVu).exists());
        int dejaVuWidth = box().getWidth();
        assertNotEquals(width, dejaVuWidth);
        undo();
        assertEquals("Abril Fatface", element().fontName);
        assertNotEquals(dejaVuWidth, box().getWidth());
        redo();
        assertEquals(dejaVu, element().fontName);
        assertEquals(dejaVuWidth, box().getWidth());
    }

    @Test
    public void tappingTheMarkedFontRecordsNothing() throws Exception {
        addText();
        RecyclerView serif = panel.findViewById(R.id.view_pager_font).findViewById(0);
        click(serif.getChildAt(0));
        assertEquals("Abril Fatface", element().fontName);
        assertFalse(edit.findViewById(R.id.bt_sub_undo).isSelected());
    }

    @Test
    public void colourSwatchColoursText() throws Exception {
        addText();
        click(panel.findViewById(R.id.bt_disk));
        RecyclerView colours = find(panel.findViewById(R.id.view_pager_disk), RecyclerView.class);
        click(colours.getChildAt(3)); // #E53935
        assertEquals(Color.parseColor("#E53935"), element().textColor);
        assertEquals(Color.parseColor("#E53935"), text.getCurrentTextColor());
        undo();
        assertEquals(Color.BLACK, element().textColor);
        redo();
        assertEquals(Color.parseColor("#E53935"), element().textColor);
    }

    /**
     * The colour tab's texture group (Wood) shows its thumbnails from the server, but texture
     * images are hidden assets that can't be read here: a tap downloads the image, the server has
     * none, and the text keeps its colour; a texture whose image is missing (handed to the panel's
     * callback as a finished download would) leaves the text drawn in its colour.
     */
    @Test
    public void textureWithMissingImageKeepsTheColour() throws Exception {
        addText();
        click(panel.findViewById(R.id.bt_disk));
        RecyclerView groups = panel.findViewById(R.id.recycle_disk_group);
        assertEquals(2, groups.getAdapter().getItemCount());
        click(groups.getChildAt(1));
        RecyclerView textures = panel.findViewById(R.id.view_pager_disk).findViewById(1);
        waitFor(() -> ((ImageView) textures.getChildAt(2).findViewById(R.id.iv_image)).getDrawable() != null);
        assertEquals(3, textures.getChildCount());
        View progress = textures.getChildAt(0).findViewById(R.id.donut_progress);
        textures.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertTrue(server.requests.contains("/lts/material/wood_1.webp"));
        assertEquals(TextElement.TEXT_COLOR, element().textType);
        assertFalse(edit.findViewById(R.id.bt_sub_undo).isSelected());

        Materail wood = new Materail();
        wood.group = "Wood";
        wood.name = "wood_1.webp";
        edit.onMaterialApplied(wood);
        idle();
        assertEquals(TextElement.TEXT_MATERAIL, element().textType);
        assertEquals("wood_1.webp", element().fontFx);
        assertTrue(drawsColour(Color.BLACK));
        undo();
        assertEquals(TextElement.TEXT_COLOR, element().textType);
        redo();
        assertEquals("wood_1.webp", element().fontFx);
    }

    @Test
    public void strokeWidthAndColour() throws Exception {
        addText();
        click(panel.findViewById(R.id.bt_stroke));
        // opening the tab gives the text its first outline, width 8
        assertTrue(element().hasOutline);
        assertEquals(8f, element().outlineSize, 0f);
        drag(panel.findViewById(R.id.stroke_seek_bar), 0.4f, 0.8f);
        float width = element().outlineSize;
        assertTrue(width > 8f);
        undo();
        assertEquals(8f, element().outlineSize, 0f);
        redo();
        assertEquals(width, element().outlineSize, 0f);

        // the current grey was put in front of white, at 1
        click(((RecyclerView) panel.findViewById(R.id.rv_stroke)).getChildAt(4)); // #E53935
        assertEquals(Color.parseColor("#E53935"), element().outlineColor);
        undo();
        assertEquals(Color.GRAY, element().outlineColor);
        redo();
        assertEquals(Color.parseColor("#E53935"), element().outlineColor);
    }

    @Test
    public void shadowDistanceAndColour() throws Exception {
        addText();
        click(panel.findViewById(R.id.bt_shadow));
        assertTrue(element().hasShadow);
        assertEquals(4f, element().shadowSize, 0f);
        // a shadow locks the curve
        assertFalse(panel.findViewById(R.id.seek_bar_arc).isEnabled());
        drag(panel.findViewById(R.id.shadow_seek_bar), 0.4f, 0.8f);
        float distance = element().shadowSize;
        assertTrue(distance > 4f);
        undo();
        assertEquals(4f, element().shadowSize, 0f);
        redo();
        assertEquals(distance, element().shadowSize, 0f);

        click(((RecyclerView) panel.findViewById(R.id.rv_shadow)).getChildAt(5)); // #FDD835
        assertEquals(Color.parseColor("#FDD835"), element().shadowColor);
        undo();
        assertEquals(Color.GRAY, element().shadowColor);
        redo();
        assertEquals(Color.parseColor("#FDD835"), element().shadowColor);
    }

    @Test
    public void curveBendsTextAndRefusesShadow() throws Exception {
        addText();
        int height = box().getHeight();
        click(panel.findViewById(R.id.bt_align));
        drag(panel.findViewById(R.id.seek_bar_arc), 0.5f, 0.8f);
        int curve = element().curve;
        assertTrue(curve > 0);
        int curvedHeight = box().getHeight();
        assertTrue(curvedHeight > height);

        click(panel.findViewById(R.id.bt_shadow));
        assertEquals(edit.getString(R.string.toast_shadow), ShadowToast.getTextOfLatestToast());
        assertFalse(panel.findViewById(R.id.rl_shadow).isShown());
        assertFalse(element().hasShadow);

        undo();
        assertEquals(0, element().curve);
        assertTrue(box().getHeight() < curvedHeight);
        redo();
        assertEquals(curve, element().curve);
        assertEquals(curvedHeight, box().getHeight());
    }

    @Test
    public void letterAndLineSpacing() throws Exception {
        addText();
        int width = box().getWidth();
        click(panel.findViewById(R.id.bt_align));
        drag(panel.findViewById(R.id.word_space_seek_bar), 0.05f, 0.6f);
        float letters = element().wordSpacing;
        assertTrue(letters > 0f);
        int spacedWidth = box().getWidth();
        assertTrue(spacedWidth > width);
        undo();
        assertEquals(0f, element().wordSpacing, 0f);
        assertTrue(box().getWidth() < spacedWidth);
        redo();
        assertEquals(letters, element().wordSpacing, 0f);
        assertEquals(spacedWidth, box().getWidth());

        drag(panel.findViewById(R.id.line_space_seek_bar), 0.05f, 0.5f);
        float lines = element().lineSpacing;
        assertTrue(lines > 0f);
        assertEquals(lines, text.getLineSpacingExtra(), 0f);
        undo();
        assertEquals(0f, text.getLineSpacingExtra(), 0f);
        redo();
        assertEquals(lines, text.getLineSpacingExtra(), 0f);
    }

    @Test
    public void alignmentButtons() throws Exception {
        addText();
        click(panel.findViewById(R.id.bt_align));
        click(panel.findViewById(R.id.bt_text_left));
        assertEquals("left", element().textAlignment);
        click(panel.findViewById(R.id.bt_text_right));
        assertEquals("right", element().textAlignment);
        click(panel.findViewById(R.id.bt_text_center));
        assertEquals("center", element().textAlignment);
        undo();
        assertEquals("right", element().textAlignment);
        undo();
        assertEquals("left", element().textAlignment);
        redo();
        assertEquals("right", element().textAlignment);
    }

    @Test
    public void caseButtons() throws Exception {
        addText();
        KeyboardInputPanel bar = keyboardUp();
        bar.inputField.setText("big Logo");
        click(bar.findViewById(R.id.bt_keyboard_done));
        click(panel.findViewById(R.id.bt_align));
        click(panel.findViewById(R.id.bt_text_capital1));
        assertEquals("BIG LOGO", text.getText().toString());
        click(panel.findViewById(R.id.bt_text_capital2));
        assertEquals("big logo", text.getText().toString());
        click(panel.findViewById(R.id.bt_text_capital3));
        assertEquals("Big Logo", element().text);
        undo();
        assertEquals("big logo", element().text);
        redo();
        assertEquals("Big Logo", element().text);
    }

    @Test
    public void sizeRotationAndOpacity() throws Exception {
        addText();
        float size = element().fontSize;
        int width = box().getWidth();
        click(panel.findViewById(R.id.bt_adjust));
        drag(panel.findViewById(R.id.size_scroll), 0.6f, 0.4f);
        assertTrue(element().fontSize > size);
        assertTrue(box().getWidth() > width);
        undo();
        assertEquals(size, element().fontSize, 0.01f);
        redo();
        assertTrue(element().fontSize > size);

        drag(panel.findViewById(R.id.rotate_scroll), 0.6f, 0.4f);
        float rotation = box().getRotation();
        assertTrue(rotation > 0f);
        undo();
        assertEquals(0f, box().getRotation(), 0f);
        redo();
        assertEquals(rotation, box().getRotation(), 0f);

        drag(panel.findViewById(R.id.opacity_seek_bar), 0.9f, 0.4f);
        float alpha = text.getAlpha();
        assertTrue(alpha < 1f);
        assertEquals(alpha, element().alpha, 0f);
        undo();
        assertEquals(1f, text.getAlpha(), 0f);
        redo();
        assertEquals(alpha, text.getAlpha(), 0f);
    }

    @Test
    public void doneKeepsAndCancelRestores() throws Exception {
        addText();
        click(panel.findViewById(R.id.bt_done));
        assertEquals(1, canvasTexts());

        // select the kept text, colour it, done: kept
        tap(box());
        click(panel.findViewById(R.id.bt_disk));
        click(find(panel.findViewById(R.id.view_pager_disk), RecyclerView.class).getChildAt(3));
        click(panel.findViewById(R.id.bt_done));
        assertEquals(Color.parseColor("#E53935"), element().textColor);

        // select it again, colour it, cancel: back to red
        Thread.sleep(600); // StickerView tells a double tap by the wall clock
        tap(box());
        click(panel.findViewById(R.id.bt_disk));
        click(find(panel.findViewById(R.id.view_pager_disk), RecyclerView.class).getChildAt(6)); // #1E88E5
        assertEquals(Color.parseColor("#1E88E5"), element().textColor);
        click(panel.findViewById(R.id.bt_cancel));
        assertEquals(Color.parseColor("#E53935"), element().textColor);
        assertEquals(Color.parseColor("#E53935"), text.getCurrentTextColor());
        assertEquals(1, canvasTexts());
    }

    @Test
    public void cancelOfNewTextRemovesIt() throws Exception {
        addText();
        click(panel.findViewById(R.id.bt_cancel));
        assertEquals(0, canvasTexts());
        assertNull(find(edit.findViewById(R.id.container), StrokeTextView.class));
    }

    // ------------------------------------------------------------------ the user's hands

    private void addText() throws Exception {
        Activity home = startApp().get();
        idle();
        click(home.findViewById(R.id.btn_add));
        edit = follow(home, EditActivity.class).get();
        idle();
        click(edit.findViewById(R.id.bt_text));
        panel = (View) edit.findViewById(R.id.fl_font).getParent();
        text = find(edit.findViewById(R.id.container), StrokeTextView.class);
    }

    private TextElement element() {
        return text.getTextElement();
    }

    private StickerView box() {
        return (StickerView) text.getParent();
    }

    private int canvasTexts() {
        return count(edit.findViewById(R.id.container));
    }

    private static int count(View view) {
        int n = view instanceof StrokeTextView ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    /** The soft keyboard comes up: the window's visible height shrinks, as Android reports it. */
    private KeyboardInputPanel keyboardUp() {
        View decor = edit.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        return find(decor, KeyboardInputPanel.class);
    }

    private boolean drawsColour(int colour) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(text.getWidth(), text.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        text.draw(new android.graphics.Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    private void undo() {
        click(edit.findViewById(R.id.bt_sub_undo));
    }

    private void redo() {
        click(edit.findViewById(R.id.bt_sub_redo));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks, then lets the panel's animations and delayed refreshes run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A slow drag across the view at mid height, from one fraction of its width to another. */
    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x0 = view.getWidth() * from;
        float x1 = view.getWidth() * to;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
