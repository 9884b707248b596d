package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.network.HttpClientFactory;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.event.ImageDownloadEvent;
import com.velnoza.logomaker.bean.event.UpdateMyWorkEvent;
import com.velnoza.logomaker.dialog.AssetsDownloadDialog;
import com.velnoza.logomaker.dialog.FeedbackMessageDialog;
import com.velnoza.logomaker.download.ImageConfig;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.view.StrokeTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The home screen's jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest extends AppTestSupport {

    /** The app's folders outlive a test here (FileUtil's paths are fixed once per class loader). */
    @Before
    public void noWorksNoDownloads() {
        FileUtil.deletePath(FileUtil.logoKitDir + ".work");
        FileUtil.deletePath(FileUtil.logoKitDir + ".cover");
        ResManager.getInstance().getFontFile("DejaVu Sans Mono Oblique").delete();
    }

    /** Screens left open would stay subscribed to the app's events in the next test. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        clearPicasso();
    }

    @Test
    public void homeShowsTheGroupsAndTagsOfTheConfigWithCoversFromTheServer() {
        MainActivity home = home();
        RecyclerView groups = find(home, R.id.recycler_view);
        // Picasso hands the decoded covers over after a delay on the main thread's clock
        waitWithClock(() -> views(groups, v -> v.getId() == R.id.iv_image && v.getVisibility() == View.VISIBLE
                && ((ImageView) v).getDrawable() != null).size() == 4);
        assertEquals(Arrays.asList("Business", "Sport"), texts(groups, R.id.tvName));
        assertEquals(Arrays.asList("Business", "Sport"), texts(find(home, R.id.rv_tag), R.id.tvName));
        for (String id : new String[]{"1", "2", "3", "4"}) {
            assertTrue(server.requests.contains("/lts/thumbnail/logo/logo_thumbnail_" + id + ".webp"));
        }
    }

    @Test
    public void theWorksTabListsSavedWorksNoneAtFirstAndTheTemplateTabComesBack() throws IOException {
        MainActivity home = home();
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        click(home.findViewById(R.id.btn_works));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_delete).getVisibility());

        click(home.findViewById(R.id.btn_template));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_vip).getVisibility());

        // a work the editor saves while home is open shows up
        saveWork(1000L);
        EventBus.getDefault().post(new UpdateMyWorkEvent());
        click(home.findViewById(R.id.btn_works));
        RecyclerView works = find(home, R.id.content_recycle);
        waitFor(() -> works.getChildCount() == 1);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.empty_view).getVisibility());
        // each reload reads the folder again: still one
        EventBus.getDefault().post(new UpdateMyWorkEvent());
        waitWithClock(() -> !home.findViewById(R.id.tv_saved).isShown());
        assertEquals(1, works.getAdapter().getItemCount());

        // a work opens in the editor from its file
        click(works.getChildAt(0));
        EditActivity editor = open(home, EditActivity.class);
        assertEquals(1, editor.getIntent().getIntExtra("type", -1));
        assertEquals(FileUtil.logoKitDir + ".work/work_1000", editor.getIntent().getStringExtra("templatePath"));
    }

    @Test
    public void aTemplateCellDownloadsWhatItLacksThenOpensTheEditorWithIt() {
        MainActivity home = home();
        // template 3 (Sport) uses a font that only the server has
        File font = ResManager.getInstance().getFontFile("DejaVu Sans Mono Oblique");
        assertFalse(font.exists());
        View cell = (View) views(find(home, R.id.recycler_view), v -> v.getId() == R.id.iv_default).get(2).getParent();
        assertTrue(cell.performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AssetsDownloadDialog);
        // another download (a template tapped and cancelled before) moves on, ends and fails: the
        // dialog follows its own download only
        ImageConfig other = new ImageConfig();
        other.setPercent(50);
        EventBus.getDefault().post(new ImageDownloadEvent(other, null));
        other.setPercent(100);
        EventBus.getDefault().post(new ImageDownloadEvent(other, null));
        EventBus.getDefault().post(new ImageDownloadEvent(new ImageConfig(), null));
        assertTrue(dialog.isShowing());
        assertEquals(10, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());
        waitFor(() -> !dialog.isShowing());
        assertTrue(font.exists());

        EditActivity editor = open(home, EditActivity.class);
        assertEquals("3", editor.getIntent().getStringExtra("templateId"));
        assertEquals("Sport", editor.getIntent().getStringExtra("templateGroup"));
        assertEquals(0, editor.getIntent().getIntExtra("type", -1));
        assertFalse(editor.isFinishing());
        List<String> texts = new ArrayList<>();
        for (View text : views(editor.getWindow().getDecorView(), v -> v instanceof StrokeTextView)) {
            texts.add(((StrokeTextView) text).getText().toString());
        }
        assertEquals(Arrays.asList("TEAM", "PLAY TOGETHER"), texts);
    }

    @Test
    public void withoutTheServerTheDownloadFailsAndNoEditorOpens() {
        MainActivity home = home();
        View cell = (View) views(find(home, R.id.recycler_view), v -> v.getId() == R.id.iv_default).get(2).getParent();
        // nothing listens on port 1
        System.setProperty(HttpClientFactory.LOCAL_SERVER, "http://127.0.0.1:1");
        try {
            click(cell);
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> !dialog.isShowing());
        } finally {
            System.setProperty(HttpClientFactory.LOCAL_SERVER, server.url());
        }
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theAddButtonOpensABlankCanvas() {
        MainActivity home = home();
        click(home.findViewById(R.id.btn_add));
        EditActivity editor = open(home, EditActivity.class);
        assertEquals(2, editor.getIntent().getIntExtra("type", -1));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void deleteModeSelectsSelectsAllAndDeletesWorksWithTheirCovers() throws IOException {
        saveWork(1000L);
        saveWork(2000L);
        saveWork(3000L);
        MainActivity home = home();
        click(home.findViewById(R.id.btn_works));
        RecyclerView works = find(home, R.id.content_recycle);
        waitFor(() -> works.getChildCount() == 3);

        click(home.findViewById(R.id.bt_delete));
        TextView delete = home.findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.delete_view).getVisibility());
        assertEquals("Delete (0)", delete.getText().toString());
        click(works.getChildAt(0));
        assertEquals("Delete (1)", delete.getText().toString());
        assertTrue(works.getChildAt(0).findViewById(R.id.iv_select).isSelected());

        click(home.findViewById(R.id.bt_all));
        assertEquals("Delete (3)", delete.getText().toString());
        click(home.findViewById(R.id.bt_all));
        assertEquals("Delete (0)", delete.getText().toString());
        click(works.getChildAt(1));
        click(works.getChildAt(2));
        click(delete);

        // newest first: work_3000 stays
        waitFor(() -> works.getChildCount() == 1);
        assertEquals(Arrays.asList("work_3000"), Arrays.asList(new File(FileUtil.logoKitDir + ".work").list()));
        assertEquals(Arrays.asList("cover_3000.jpg"), Arrays.asList(new File(FileUtil.logoKitDir + ".cover").list()));
        assertFalse(new File(project(1000L)).exists());
        assertTrue(new File(project(3000L)).exists());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.delete_view).getVisibility());
    }

    @Test
    public void inDeleteModeBackAndTheTemplateTabDoNotLeaveTheWorksButASwipeDoes() {
        MainActivity home = home();
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        click(home.findViewById(R.id.btn_works));
        click(home.findViewById(R.id.bt_delete));
        click(home.findViewById(R.id.btn_template));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.delete_view).getVisibility());

        // the Back key
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.delete_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_delete).getVisibility());

        // swiping to the templates leaves delete mode without the delete button
        click(home.findViewById(R.id.bt_delete));
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.delete_view).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bt_delete).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bt_all).getVisibility());
    }

    @Test
    public void theTagStripOpensSearchWithItsKeyword() {
        MainActivity home = home();
        RecyclerView tags = find(home, R.id.rv_tag);
        click(tags.getChildAt(1));
        SearchActivity search = open(home, SearchActivity.class);
        assertEquals("Sport", search.getIntent().getStringExtra("keyword"));
        assertFalse(search.isFinishing());
    }

    @Test
    public void theSettingsSearchCustomAndProButtonsOpenTheirScreens() {
        MainActivity home = home();
        click(home.findViewById(R.id.btn_search));
        assertFalse(open(home, SearchActivity.class).isFinishing());
        click(home.findViewById(R.id.bt_settings));
        assertFalse(open(home, SettingsActivity.class).isFinishing());
        click(home.findViewById(R.id.bt_custom));
        assertFalse(open(home, FastCustomActivity.class).isFinishing());
        click(home.findViewById(R.id.bt_vip));
        assertFalse(open(home, PurchaseActivity.class).isFinishing());
    }

    @Test
    public void anUnreadSupportReplyShowsTheTipOnceWhichOpensTheChat() {
        waitFor(() -> server.requests.contains("/guest/message/unread_count"));
        MainActivity home = home();
        assertNull(ShadowDialog.getLatestDialog());
        server.feedback.reply(server.feedback.deviceIds().get(0), "We fixed it");
        // what the next start asks
        ConfigManager.getInstance().loadRemoteConfig();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeedbackMessageDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        click(tip.findViewById(R.id.bt_ok));
        assertFalse(tip.isShowing());
        assertFalse(open(home, FeedbackActivity.class).isFinishing());

        // shown once: a new home screen shows no tip
        ShadowDialog.reset();
        home();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private static MainActivity home() {
        try {
            ActivityController<Activity> controller = startApp();
            started.add(controller);
            controller.windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            return (MainActivity) controller.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitWithClock(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A tap; ButterKnife's click debounce is released by the posted runnable. */
    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen home started last, as Android starts it. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        ActivityController<T> controller = follow(from, type);
        started.add(controller);
        return controller.get();
    }

    private static <T extends View> T find(Activity activity, int id) {
        T view = activity.findViewById(id);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static List<View> views(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        collect(root, test, found);
        return found;
    }

    private static void collect(View view, Predicate<View> test, List<View> found) {
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, v -> v.getId() == id && v.isShown())) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static String project(long millis) {
        return FileUtil.logoKitDir + ".Project/project_" + millis + "/";
    }

    /** What EditActivity.saveWork writes: the template's JSON, its cover, and its project folder. */
    private static void saveWork(long millis) throws IOException {
        String json = new String(Files.readAllBytes(new File("src/main/assets/config/logo/logo1.json").toPath()),
                StandardCharsets.UTF_8);
        json = json.replaceFirst("\\{", "{\"templatePath\": \"" + project(millis) + "\",");
        FileUtil.ensureDir(project(millis));
        Files.write(new File(project(millis) + "image_1.png").toPath(), new byte[]{1});
        FileUtil.ensureDir(FileUtil.logoKitDir + ".work/");
        FileUtil.writeStringToFile(json, FileUtil.logoKitDir + ".work/work_" + millis);
        FileUtil.ensureDir(FileUtil.logoKitDir + ".cover/");
        try (FileOutputStream out = new FileOutputStream(FileUtil.logoKitDir + ".cover/cover_" + millis + ".jpg")) {
            out.write(new byte[]{1});
        }
    }
}
