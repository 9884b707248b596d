package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.view.DashedGuideView;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StickersLayout;
import com.velnoza.logomaker.view.StrokeTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's core jobs, each from the app's start: the home screen's template cell or add
 * button opens EditActivity, and the canvas is worked with touches as a user's finger sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditActivityTest extends AppTestSupport {

    @After
    public void tearDown() throws Exception {
        clearPicasso();
    }

    // ------------------------------------------------------------------ helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ActivityController<Activity> home() throws Exception {
        ActivityController<Activity> home = startApp();
        home.windowFocusChanged(true);
        idle();
        return home;
    }

    /** Home -> first template cell of the first group -> the editor. */
    private static EditActivity openTemplate(ActivityController<Activity> home) {
        RecyclerView groups = home.get().findViewById(R.id.recycler_view);
        RecyclerView cells = groups.getChildAt(1).findViewById(R.id.rvTemplates);
        cells.getChildAt(0).performClick();
        idle();
        EditActivity edit = follow(home.get(), EditActivity.class).get();
        idle();
        return edit;
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }

    private static StickersLayout canvas(Activity edit) {
        return find(edit.getWindow().getDecorView(), StickersLayout.class).get(0);
    }

    private static List<StickerView> elements(Activity edit) {
        StickersLayout canvas = canvas(edit);
        List<StickerView> list = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) list.add((StickerView) canvas.getChildAt(i));
        return list;
    }

    private static String text(StickerView element) {
        return ((StrokeTextView) element.getContentView()).getText().toString();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Where a point of the view (in its own, untransformed frame) is in the window. */
    private static float[] inWindow(View view, float x, float y) {
        float[] point = {x, y};
        view.getMatrix().mapPoints(point);
        int[] parent = new int[2];
        ((View) view.getParent()).getLocationInWindow(parent);
        return new float[]{point[0] + parent[0], point[1] + parent[1]};
    }

    /** A finger sent through the activity window, as the screen sends it. */
    private static void finger(Activity activity, int action, float[] at) {
        activity.dispatchTouchEvent(event(action, at[0], at[1]));
    }

    /** A finger down on the view at (x, y) of it, moved by (dx, dy) in four steps, and lifted. */
    private static void drag(Activity activity, View view, float x, float y, float dx, float dy) {
        float[] down = inWindow(view, x, y);
        finger(activity, MotionEvent.ACTION_DOWN, down);
        for (int i = 1; i <= 4; i++) {
            finger(activity, MotionEvent.ACTION_MOVE, new float[]{down[0] + dx * i / 4, down[1] + dy * i / 4});
        }
        finger(activity, MotionEvent.ACTION_UP, new float[]{down[0] + dx, down[1] + dy});
        idle();
    }

    private static void tap(Activity activity, View view) {
        tap(activity, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void tap(Activity activity, View view, float x, float y) {
        float[] at = inWindow(view, x, y);
        finger(activity, MotionEvent.ACTION_DOWN, at);
        finger(activity, MotionEvent.ACTION_UP, at);
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void templateOpensWithItsTextsOnItsColour() throws Exception {
        EditActivity edit = openTemplate(home());

        List<StickerView> elements = elements(edit);
        assertEquals(2, elements.size());
        assertEquals("BRAND", text(elements.get(0)));
        assertEquals("YOUR SLOGAN", text(elements.get(1)));
        for (StickerView element : elements) {
            assertFalse(element.isShowBorderAndIcon());
            assertTrue(element.getX() >= 0 && element.getX() + element.getWidth() <= canvas(edit).getWidth());
        }
        MyImageView background = find(edit.getWindow().getDecorView(), MyImageView.class).get(0);
        assertEquals(-14776091, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void addButtonOpensABlankCanvas() throws Exception {
        ActivityController<Activity> home = home();
        click(home.get(), R.id.btn_add);
        EditActivity edit = follow(home.get(), EditActivity.class).get();
        idle();

        assertEquals(0, elements(edit).size());
        assertTrue(edit.findViewById(R.id.bt_text).isEnabled());
    }

    @Test
    public void tapSelectsDragMovesSnapsToTheCentreHandlesScaleAndRotate() throws Exception {
        EditActivity edit = openTemplate(home());
        StickerView brand = elements(edit).get(0);
        DashedGuideView guides = find(edit.getWindow().getDecorView(), DashedGuideView.class).get(0);

        tap(edit, brand);
        assertTrue(brand.isShowBorderAndIcon());

        float x = brand.getX(), y = brand.getY();
        drag(edit, brand, brand.getWidth() / 2f, brand.getHeight() / 2f, 0, -100);
        assertEquals(x, brand.getX(), 1f);
        assertEquals(y - 100, brand.getY(), 1f);
        assertEquals(View.INVISIBLE, guides.getVisibility());

        // Moved to 10 px above the canvas centre's height, it snaps onto it and the guides show.
        float canvasCentre = canvas(edit).getHeight() / 2f;
        float toCentre = canvasCentre - (brand.getY() + brand.getHeight() / 2f) - 10;
        float[] down = inWindow(brand, brand.getWidth() / 2f, brand.getHeight() / 2f);
        finger(edit, MotionEvent.ACTION_DOWN, down);
        finger(edit, MotionEvent.ACTION_MOVE, new float[]{down[0], down[1] + toCentre / 2});
        finger(edit, MotionEvent.ACTION_MOVE, new float[]{down[0], down[1] + toCentre});
        assertEquals(canvasCentre, brand.getY() + brand.getHeight() / 2f, 1f);
        assertEquals(View.VISIBLE, guides.getVisibility());
        assertTrue(guides.showCross);
        finger(edit, MotionEvent.ACTION_UP, new float[]{down[0], down[1] + toCentre});
        idle();
        assertEquals(View.INVISIBLE, guides.getVisibility());

        // The adjust handle (bottom right) pulled straight in towards the centre scales it down.
        int handle = StickerView.handleSize;
        int width = brand.getWidth();
        float w = brand.getWidth(), h = brand.getHeight();
        drag(edit, brand, w - handle / 2f, h - handle / 2f, -(w / 2 - handle / 2f) * 0.2f, -(h / 2 - handle / 2f) * 0.2f);
        assertTrue(brand.getLayoutParams().width < width * 0.9f);
        assertEquals(0f, brand.getRotation(), 1f);
        // Pulled 30 degrees round the centre, it rotates by as much.
        float[] centre = inWindow(brand, brand.getLayoutParams().width / 2f, brand.getLayoutParams().height / 2f);
        float[] at = inWindow(brand, brand.getLayoutParams().width - handle / 2f, brand.getLayoutParams().height - handle / 2f);
        float dx = at[0] - centre[0], dy = at[1] - centre[1];
        finger(edit, MotionEvent.ACTION_DOWN, at);
        for (int i = 1; i <= 6; i++) {
            double a = Math.toRadians(5 * i);
            at = new float[]{(float) (centre[0] + dx * Math.cos(a) - dy * Math.sin(a)), (float) (centre[1] + dx * Math.sin(a) + dy * Math.cos(a))};
            finger(edit, MotionEvent.ACTION_MOVE, at);
        }
        finger(edit, MotionEvent.ACTION_UP, at);
        idle();
        assertEquals(30f, brand.getRotation(), 1f);
    }

    @Test
    public void copyPutsOneBesideDeleteRemovesOneUndoAndRedoStepThroughThem() throws Exception {
        EditActivity edit = openTemplate(home());
        StickerView brand = elements(edit).get(0);
        tap(edit, brand);
        int handle = StickerView.handleSize;

        // The copy handle (top right) puts a second one 20dp beside it.
        float x = brand.getX(), y = brand.getY();
        tap(edit, brand, brand.getWidth() - handle / 2f, handle / 2f);
        List<StickerView> elements = elements(edit);
        assertEquals(3, elements.size());
        StickerView copy = elements.get(2);
        assertEquals("BRAND", text(copy));
        assertEquals(x + 40, copy.getX(), 1f);
        assertEquals(y + 40, copy.getY(), 1f);
        assertTrue(copy.isShowBorderAndIcon());

        // The top bar ends the selection; the slogan, selected, goes with the delete handle (top
        // left). (The copy is new and not yet committed: deleting it leaves no undo step.)
        click(edit, R.id.view_top);
        assertFalse(copy.isShowBorderAndIcon());
        StickerView slogan = elements.get(1);
        tap(edit, slogan);
        assertTrue(slogan.isShowBorderAndIcon());
        tap(edit, slogan, handle / 2f, handle / 4f);
        assertEquals(2, elements(edit).size());
        assertFalse(elements(edit).contains(slogan));

        // Undo brings the slogan back, then takes the copy away; redo does both again.
        click(edit, R.id.bt_undo);
        assertEquals(3, elements(edit).size());
        click(edit, R.id.bt_undo);
        assertEquals(2, elements(edit).size());
        assertEquals("YOUR SLOGAN", text(elements(edit).get(1)));
        click(edit, R.id.bt_undo);
        assertEquals("No more undos", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.bt_redo);
        assertEquals(3, elements(edit).size());
        click(edit, R.id.bt_redo);
        assertEquals(2, elements(edit).size());
        assertEquals("BRAND", text(elements(edit).get(1)));
        click(edit, R.id.bt_redo);
        assertEquals("No more redos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDragOnTheEmptyCanvasSelectsTheElementsInsideAndMovesCopiesDeletesThemTogether() throws Exception {
        EditActivity edit = openTemplate(home());
        List<StickerView> elements = elements(edit);
        StickerHelperView group = find(edit.getWindow().getDecorView(), StickerHelperView.class).get(0);
        int[] canvasAt = new int[2];
        canvas(edit).getLocationInWindow(canvasAt);
        int handle = StickerView.handleSize;

        // From the canvas' top left corner (empty) to below its bottom right: both texts.
        float[] from = {canvasAt[0] + 5, canvasAt[1] + 5};
        finger(edit, MotionEvent.ACTION_DOWN, from);
        finger(edit, MotionEvent.ACTION_MOVE, new float[]{from[0] + 300, from[1] + 300});
        finger(edit, MotionEvent.ACTION_MOVE, new float[]{canvasAt[0] + 715, canvasAt[1] + 900});
        finger(edit, MotionEvent.ACTION_UP, new float[]{canvasAt[0] + 715, canvasAt[1] + 900});
        idle();
        assertTrue(group.isShowBorderAndIcon());
        for (StickerView element : elements) assertFalse(element.isShowBorderAndIcon());

        // The group frame dragged up moves both.
        float brandY = elements.get(0).getY(), sloganY = elements.get(1).getY();
        drag(edit, group, group.getLayoutParams().width / 2f, group.getLayoutParams().height / 2f, 0, -60);
        assertEquals(brandY - 60, elements.get(0).getY(), 2f);
        assertEquals(sloganY - 60, elements.get(1).getY(), 2f);

        // Its copy handle copies both; its delete handle then removes the copies it holds.
        tap(edit, group, group.getLayoutParams().width - handle / 2f, handle / 2f);
        assertEquals(4, elements(edit).size());
        assertEquals("BRAND", text(elements(edit).get(2)));
        assertEquals("YOUR SLOGAN", text(elements(edit).get(3)));
        tap(edit, group, handle / 2f, handle / 2f);
        assertEquals(elements, elements(edit));

        // Undo steps back through the delete, the copy and the move; redo forth again.
        click(edit, R.id.bt_undo);
        assertEquals(4, elements(edit).size());
        click(edit, R.id.bt_undo);
        assertEquals(2, elements(edit).size());
        click(edit, R.id.bt_undo);
        assertEquals(brandY, elements.get(0).getY(), 2f);
        click(edit, R.id.bt_undo);
        assertEquals("No more undos", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.bt_redo);
        assertEquals(brandY - 60, elements.get(0).getY(), 2f);
        click(edit, R.id.bt_redo);
        assertEquals(4, elements(edit).size());
        click(edit, R.id.bt_redo);
        assertEquals(2, elements(edit).size());
    }

    @Test
    public void backSavesTheWorkWithItsCoverIntoMyWorksWhichOpensItAsSaved() throws Exception {
        ActivityController<Activity> home = home();
        EditActivity edit = openTemplate(home);
        StickerView brand = elements(edit).get(0);
        tap(edit, brand);
        drag(edit, brand, brand.getWidth() / 2f, brand.getHeight() / 2f, -30, -150);
        float x = brand.getX(), y = brand.getY();
        click(edit, R.id.view_top);

        click(edit, R.id.bt_back);
        assertTrue(edit.isFinishing());
        // My Works on the home screen shows it once its cover is written.
        click(home.get(), R.id.btn_works);
        RecyclerView list = home.get().findViewById(R.id.content_recycle);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        File works = new File(FileUtil.logoKitDir, ".work");
        File covers = new File(FileUtil.logoKitDir, ".cover");
        String work = works.list()[0];
        assertEquals(work.replace("work", "cover") + ".jpg", covers.list()[0]);
        assertTrue(new File(covers, covers.list()[0]).length() > 0);

        // Its cell opens it as it was left.
        list.getChildAt(0).performClick();
        idle();
        EditActivity again = follow(home.get(), EditActivity.class).get();
        idle();
        List<StickerView> elements = elements(again);
        assertEquals(2, elements.size());
        assertEquals("BRAND", text(elements.get(0)));
        assertEquals(x, elements.get(0).getX(), 2f);
        assertEquals(y, elements.get(0).getY(), 2f);
        assertEquals(-14776091, ((ColorDrawable) find(again.getWindow().getDecorView(), MyImageView.class).get(0).getBackground()).getColor());
    }

    @Test
    public void theLayerListShowsEachElementADraggedRowReordersTheCanvasARowTapSelects() throws Exception {
        EditActivity edit = openTemplate(home());
        StickerView brand = elements(edit).get(0), slogan = elements(edit).get(1);
        click(edit, R.id.bt_layer);
        RecyclerView layers = edit.findViewById(R.id.rvListLayers);
        assertTrue(layers.getHeight() > 0);
        // Topmost first: the slogan, then the brand name.
        assertEquals(2, layers.getAdapter().getItemCount());
        assertEquals(2, layers.getChildCount());

        // A long press on the first row, then dragged below the second: the slogan goes under.
        // The last step takes the row past the list's end, where ItemTouchHelper auto-scrolls on
        // every frame while the finger stays down (each frame is due as soon as the last ends, so
        // the looper never idles): the finger is lifted right after it, as a user lets go.
        View row = layers.getChildAt(0);
        float[] from = inWindow(row, row.getWidth() / 2f, row.getHeight() / 2f);
        finger(edit, MotionEvent.ACTION_DOWN, from);
        idle();
        for (int i = 1; i <= 10; i++) {
            finger(edit, MotionEvent.ACTION_MOVE, new float[]{from[0], from[1] + row.getHeight() * 1.05f * i / 10});
            if (i < 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        finger(edit, MotionEvent.ACTION_UP, new float[]{from[0], from[1] + row.getHeight() * 1.05f});
        idle();
        assertEquals(List.of(slogan, brand), elements(edit));

        click(edit, R.id.bt_undo);
        assertEquals(List.of(brand, slogan), elements(edit));
        click(edit, R.id.bt_redo);
        assertEquals(List.of(slogan, brand), elements(edit));

        // A row tap selects its element: the first row is now the brand name.
        layers.getChildAt(0).performClick();
        idle();
        assertTrue(brand.isShowBorderAndIcon());
        assertFalse(slogan.isShowBorderAndIcon());
    }
}
