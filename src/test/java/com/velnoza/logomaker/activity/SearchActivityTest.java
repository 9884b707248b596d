package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.TemplateAdapter2;
import com.velnoza.logomaker.manager.AppStateManager;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.view.DeletableTagView;
import com.velnoza.logomaker.view.SearchTagView;
import com.velnoza.logomaker.view.TagView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The search screen, opened from the home screen's search bar and tag strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest extends AppTestSupport {
    @After
    public void tearDown() throws Exception {
        AppTestSupport.clearPicasso();
        // the stored history outlives a test, as it outlives a restart
        AppStateManager.getInstance().setSearchTemplateHistories(new ArrayList<>());
    }

    @Test
    public void searchBarSuggestsThenShowsTemplatesThatOpenInTheEditor() {
        ActivityController<Activity> home = startHome();
        click(home.get().findViewById(R.id.btn_search));
        SearchActivity search = AppTestSupport.follow(home.get(), SearchActivity.class).get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_history).getVisibility());
        assertTrue(((ViewGroup) search.findViewById(R.id.ll_popular_container)).getChildCount() > 0);
        InputMethodManager imm = (InputMethodManager) search.getSystemService(Activity.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        EditText edit = search.findViewById(R.id.editSearch);
        edit.setText("s");
        idle();
        List<View> suggestions = children(search.findViewById(R.id.ll_suggestion_container));
        // at most five matches, then "Search for s"
        assertTrue(suggestions.size() > 1 && suggestions.size() <= 6);
        assertEquals("Search for s", texts(suggestions.get(suggestions.size() - 1)).get(0));

        edit.setText("Business");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView grid = search.findViewById(R.id.rv_result);
        AppTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_result).getVisibility());
        assertEquals(List.of("Business"), historyChips(search));

        click(grid.getChildAt(0));
        Intent editor = shadowOf(search).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("1", editor.getStringExtra("templateId"));
        assertEquals(0, editor.getIntExtra("type", -1));
        assertFalse(Robolectric.buildActivity(EditActivity.class, editor).setup().get().isFinishing());
    }

    @Test
    public void homeTagOpensSearchShowingItsResults() {
        ActivityController<Activity> home = startHome();
        RecyclerView tags = home.get().findViewById(R.id.rv_tag);
        assertEquals("Business", texts(tags.getChildAt(0)).get(0));
        click(tags.getChildAt(0));
        SearchActivity search = AppTestSupport.follow(home.get(), SearchActivity.class).get();
        idle();
        RecyclerView grid = search.findViewById(R.id.rv_result);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_result).getVisibility());
        assertEquals("Business", ((EditText) search.findViewById(R.id.editSearch)).getText().toString());
        assertEquals(2, grid.getChildCount());
        assertEquals(List.of("Business"), historyChips(search));
    }

    @Test
    public void stickerMatchesGiveDemoTemplatesAndNoMatchGivesSuggestedTags() throws Exception {
        ActivityController<Activity> home = startHome();
        click(home.get().findViewById(R.id.btn_search));
        SearchActivity search = AppTestSupport.follow(home.get(), SearchActivity.class).get();
        EditText edit = search.findViewById(R.id.editSearch);
        RecyclerView grid = search.findViewById(R.id.rv_result);
        // no template uses a sticker styled "Simple"; shapes_1 is
        edit.setText("Simple");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor(() -> grid.getAdapter() instanceof TemplateAdapter2 && grid.getChildCount() == 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_result).getVisibility());

        click(grid.getChildAt(0).findViewById(R.id.container));
        Intent editor = shadowOf(search).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("type", -1));
        String json = new String(java.nio.file.Files.readAllBytes(new File(editor.getStringExtra("templatePath")).toPath()));
        assertTrue(json, json.contains("shapes_1.webp"));

        edit.requestFocus();
        edit.setText("qwxz");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor(() -> search.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.rl_result).getVisibility());
        assertTrue(((ViewGroup) search.findViewById(R.id.ll_suggested_container)).getChildCount() > 0);
    }

    @Test
    public void historyChipsSearchAgainAreRemovedClearedAndKeptAcrossARestart() {
        ActivityController<Activity> home = startHome();
        click(home.get().findViewById(R.id.btn_search));
        ActivityController<SearchActivity> first = AppTestSupport.follow(home.get(), SearchActivity.class);
        for (String query : new String[]{"Sport", "Business"}) {
            EditText edit = first.get().findViewById(R.id.editSearch);
            edit.requestFocus();
            edit.setText(query);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
        }
        assertEquals(List.of("Business", "Sport"), historyChips(first.get()));
        first.pause().stop().destroy();

        // a restart: the history comes back from storage
        click(home.get().findViewById(R.id.btn_search));
        SearchActivity search = AppTestSupport.follow(home.get(), SearchActivity.class).get();
        assertEquals(List.of("Business", "Sport"), historyChips(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_history).getVisibility());

        // the chip searches again
        click(chip(search, "Sport"));
        RecyclerView grid = search.findViewById(R.id.rv_result);
        AppTestSupport.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Sport", ((EditText) search.findViewById(R.id.editSearch)).getText().toString());
        // the results show, not the suggestion list over them
        assertEquals(View.GONE, search.findViewById(R.id.ll_suggestion).getVisibility());
        assertEquals(List.of("Sport", "Business"), historyChips(search));

        // its cross removes it
        click(((ViewGroup) chip(search, "Sport")).getChildAt(1));
        assertEquals(List.of("Business"), historyChips(search));

        // many queries fill two rows at most; the oldest go
        for (int i = 0; i < 20; i++) {
            EditText edit = search.findViewById(R.id.editSearch);
            edit.requestFocus();
            edit.setText("a longer query number " + i);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppTestSupport.waitFor(() -> search.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
        }
        assertEquals(2, ((ViewGroup) search.findViewById(R.id.ll_history_container)).getChildCount());
        List<String> chips = historyChips(search);
        assertEquals("a longer query number 19", chips.get(0));
        assertFalse(chips.contains("Business"));
        assertEquals(chips, AppStateManager.getInstance().getSearchTemplateHistories());

        click(search.findViewById(R.id.iconClearHistory));
        assertEquals(View.GONE, search.findViewById(R.id.rl_search_history).getVisibility());
        assertTrue(AppStateManager.getInstance().getSearchTemplateHistories().isEmpty());
    }

    @Test
    public void clearButtonEmptiesTheFieldAndBackClosesAndDropsTheCoverCache() throws Exception {
        ActivityController<Activity> home = startHome();
        click(home.get().findViewById(R.id.btn_search));
        ActivityController<SearchActivity> controller = AppTestSupport.follow(home.get(), SearchActivity.class);
        SearchActivity search = controller.get();
        EditText edit = search.findViewById(R.id.editSearch);
        edit.setText("Sport");
        assertEquals(View.VISIBLE, search.findViewById(R.id.iconDelete).getVisibility());
        click(search.findViewById(R.id.iconDelete));
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.iconDelete).getVisibility());

        // covers the demo cells captured
        File covers = new File(FileUtil.tempDir + ".cover/");
        covers.mkdirs();
        assertTrue(new File(covers, "cover_1.jpg").createNewFile());
        click(search.findViewById(R.id.btn_back));
        assertTrue(search.isFinishing());
        controller.pause().stop().destroy();
        AppTestSupport.waitFor(() -> !covers.exists());
    }

    private static View chip(SearchActivity search, String text) {
        for (View row : children(search.findViewById(R.id.ll_history_container))) {
            for (View chip : children(row)) {
                if (texts(chip).get(0).equals(text)) {
                    return chip;
                }
            }
        }
        throw new AssertionError(text);
    }

    private static ActivityController<Activity> startHome() {
        try {
            ActivityController<Activity> home = AppTestSupport.startApp();
            home.windowFocusChanged(true);
            idle();
            return home;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> historyChips(SearchActivity search) {
        List<String> chips = new ArrayList<>();
        for (View row : children(search.findViewById(R.id.ll_history_container))) {
            for (View chip : children(row)) {
                chips.add(texts(chip).get(0));
            }
        }
        return chips;
    }

    private static List<View> children(View group) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            views.add(((ViewGroup) group).getChildAt(i));
        }
        return views;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (View child : children(view)) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
