package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.view.StrokeTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The one-click custom logo: the input screen and the results made from the shipped pool. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomLogoTest extends AppTestSupport {
    private ActivityController<Activity> home;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.clearPicasso();
        // the next start reads its own store (the first-run flag)
        Field store = PreferenceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    @Test
    public void nameSloganAndIndustryMakeLogosThatOpenInTheEditorAndSaveIntoMyWorks() throws Exception {
        FastCustomActivity input = openInput();
        click(input.findViewById(R.id.bt_generate));
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals("Please enter your brand name", ShadowToast.getTextOfLatestToast());

        CustomResultActivity result = generate(input, "Velnoza", "Logos for all").get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_loading).getVisibility());
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        // the tip, a batch of 12 from the pool, the "more" cell; each drawn with the name or its initial
        assertEquals(14, grid.getAdapter().getItemCount());
        List<String> cells = cells(grid);
        assertEquals(12, cells.size());
        assertTrue(cells.toString(), cells.stream().allMatch(c -> c.startsWith("Velnoza|Logos for all|") || c.startsWith("V|Logos for all|")));
        assertTrue(cells.stream().anyMatch(c -> c.startsWith("V|")));
        clockWait(() -> result.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals("0%", ((TextView) result.findViewById(R.id.tv_progress)).getText().toString());
        // the drawn cells have become their captured covers
        File covers = new File(FileUtil.tempDir + ".cover/");
        assertTrue(covers.list().length >= 12);

        // the last cell brings the rest of the pool, and goes as the pool is spent
        View more = grid.findViewById(R.id.bt_custom);
        click(more);
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_loading).getVisibility());
        clockWait(() -> result.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals(20, grid.getAdapter().getItemCount());

        // a result opens in the editor as a new logo
        grid.scrollToPosition(1);
        idle();
        click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container));
        Intent intent = shadowOf(result).peekNextStartedActivity();
        assertEquals(3, intent.getIntExtra("type", -1));
        assertEquals("Education", intent.getStringExtra("templateGroup"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<EditActivity> editorController = AppTestSupport.follow(result, EditActivity.class);
        editorController.windowFocusChanged(true);
        EditActivity editor = editorController.get();
        idle();
        File workDir = new File(FileUtil.logoKitDir + ".work");
        int worksBefore = workDir.exists() ? workDir.list().length : 0;
        click(editor.findViewById(R.id.bt_download));
        click(editor.findViewById(R.id.bt_round));
        clockWait(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(ResultActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        String[] works = workDir.list();
        assertEquals(worksBefore + 1, works.length);
        boolean named = false;
        for (String work : works) {
            named |= new String(Files.readAllBytes(new File(workDir, work).toPath())).contains("Velnoza");
        }
        assertTrue(named);
    }

    @Test
    public void remakeReturnsToAFreshInputAndCancelAndBackClose() {
        FastCustomActivity input = openInput();
        ActivityController<CustomResultActivity> result = generate(input, "Velnoza", "");
        click(result.get().findViewById(R.id.bt_remake));
        assertTrue(result.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result.get()).getResultCode());
        Intent sent = shadowOf(input).peekNextStartedActivityForResult().intent;
        shadowOf(input).receiveResult(sent, Activity.RESULT_OK, shadowOf(result.get()).getResultIntent());
        assertEquals("", ((EditText) input.findViewById(R.id.et_name)).getText().toString());
        assertFalse(input.isFinishing());

        assertTrue(generate(input, "Velnoza", "").get().findViewById(R.id.btn_cancel).performClick());
        CustomResultActivity cancelled = (CustomResultActivity) lastResult;
        assertTrue(cancelled.isFinishing());
        CustomResultActivity back = generate(input, "Velnoza", "").get();
        click(back.findViewById(R.id.btn_back));
        assertTrue(back.isFinishing());
        click(input.findViewById(R.id.btn_back));
        assertTrue(input.isFinishing());
    }

    @Test
    public void theFirstRunKeepsThePoolsOrderAndTheSecondShufflesIt() {
        FastCustomActivity input = openInput();
        ActivityController<CustomResultActivity> first = generate(input, "Velnoza", "");
        List<String> firstCells = cells(first.get().findViewById(R.id.recycler_view));
        assertEquals(12, firstCells.size());
        // sortScore order: ids 1, 2, 3 by name, then by initial
        assertEquals("Velnoza", firstCells.get(0).split("\\|")[0]);
        assertEquals("V", firstCells.get(3).split("\\|")[0]);
        click(first.get().findViewById(R.id.btn_back));
        Intent sent = shadowOf(input).getNextStartedActivityForResult().intent;
        shadowOf(input).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertFalse(PreferenceStore.getInstance().getBoolean("isFirstCustom"));

        ActivityController<CustomResultActivity> second = generate(input, "Velnoza", "");
        assertNotEquals(firstCells, cells(second.get().findViewById(R.id.recycler_view)));
    }

    private Activity lastResult;

    private FastCustomActivity openInput() {
        try {
            home = AppTestSupport.startApp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        home.windowFocusChanged(true);
        idle();
        click(home.get().findViewById(R.id.bt_custom));
        return AppTestSupport.follow(home.get(), FastCustomActivity.class).get();
    }

    /** Types the name and slogan, picks Education, taps generate and follows to the results. */
    private ActivityController<CustomResultActivity> generate(FastCustomActivity input, String name, String slogan) {
        ((EditText) input.findViewById(R.id.et_name)).setText(name);
        ((EditText) input.findViewById(R.id.et_slogan)).setText(slogan);
        RecyclerView categories = input.findViewById(R.id.rv_category);
        click(categories.getChildAt(1));
        click(input.findViewById(R.id.bt_generate));
        ActivityController<CustomResultActivity> result = AppTestSupport.follow(input, CustomResultActivity.class);
        assertEquals(name, result.get().getIntent().getStringExtra("name"));
        assertEquals("Education", result.get().getIntent().getStringExtra("industry"));
        lastResult = result.get();
        return result;
    }

    /** Each result cell as its texts and its background colour. */
    private static List<String> cells(RecyclerView grid) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View container = grid.getChildAt(i).findViewById(R.id.container);
            if (container == null) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            collect(container, texts, colors);
            cells.add(String.join("|", texts) + "|" + colors);
        }
        return cells;
    }

    private static void collect(View view, List<String> texts, List<Integer> colors) {
        if (view instanceof StrokeTextView) {
            texts.add(((StrokeTextView) view).getText().toString());
        } else if (view instanceof ImageView && view.getBackground() instanceof ColorDrawable) {
            colors.add(((ColorDrawable) view.getBackground()).getColor());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, colors);
            }
        }
    }

    /** Runs the main thread with its clock going on (the progress timer, the cover captures). */
    private static void clockWait(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
