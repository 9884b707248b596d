/*
 * Runs the logo template search screen. A query comes from the launching intent, from typed text
 * (through a suggestion list built from logo groups, sticker tags and configured tag sets), or
 * from history, popular and suggested tag rows. A search runs on a background thread and finds
 * template ids by group name and by keyword, removes duplicates, and hands the list back to the UI
 * thread. There it is applied only if no newer search has started since, which `searchRound`
 * tracks. When no template matches, demo templates are built from matching stickers; if those are
 * empty too, a no-result panel shows. Tapping a result downloads any missing assets and then opens
 * EditActivity, while EventBus events refresh rows as thumbnails and images arrive.
 */
package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.SearchResultAdapter;
import com.velnoza.logomaker.adapter.TemplateAdapter2;
import com.velnoza.logomaker.bean.SearchTag;
import com.velnoza.logomaker.bean.SearchTagConfig;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.TemplateCommonTagConfig;
import com.velnoza.logomaker.bean.TemplateGroup;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.CustomImageDownloadEvent;
import com.velnoza.logomaker.bean.event.ListcoverDownloadEvent;
import com.velnoza.logomaker.bean.event.UpdateMyWorkEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.dialog.AssetsDownloadDialog;
import com.velnoza.logomaker.download.CustomImageConfig;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ImageConfig;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.download.LogoDownloadConfig;
import com.velnoza.logomaker.manager.AppStateManager;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.SearchUtil;
import com.velnoza.logomaker.util.SoftKeyboardHelper;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.view.DeletableTagView;
import com.velnoza.logomaker.view.SearchTagView;
import com.velnoza.logomaker.view.TagView;
import com.google.gson.Gson;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click and delete callbacks of the adapters, tag views and download dialog that it
 * creates, passing itself as the listener for each.
 */
public class SearchActivity extends AppCompatActivity implements TemplateAdapter2.OnTemplateClickListener, SearchResultAdapter.OnResultClickListener, AssetsDownloadDialog.DownloadCallback, DeletableTagView.DeletableTagListener, SearchTagView.SearchTagListener, TagView.TagListener {
    public static String TAG = SearchActivity.class.getSimpleName();

    @BindView(R.id.rv_result)
    RecyclerView rvResult;

    @BindView(R.id.ll_history_container)
    LinearLayout llHistoryContainer;

    @BindView(R.id.ll_popular_container)
    LinearLayout llPopularContainer;

    @BindView(R.id.ll_suggestion_container)
    LinearLayout llSuggestionContainer;

    @BindView(R.id.rl_history)
    View rlHistory;

    @BindView(R.id.rl_no_result)
    View rlNoResult;

    @BindView(R.id.rl_result)
    View rlResult;

    @BindView(R.id.rl_search)
    View rl_search;

    @BindView(R.id.rl_search_history)
    View rlSearchHistory;

    @BindView(R.id.ll_suggestion)
    LinearLayout llSuggestion;

    @BindView(R.id.ll_suggested_container)
    LinearLayout llSuggestedContainer;

    @BindView(R.id.iconDelete)
    ImageView iconDelete;

    @BindView(R.id.editSearch)
    EditText editSearch;

    @BindView(R.id.iconClearHistory)
    ImageView iconClearHistory;

    @BindView(R.id.tv_saved)
    TextView tvSaved;

    /**
     * Demo templates shown by `demoAdapter` when a search finds no template ids; it is refilled
     * only on the UI thread.
     */
    private List<Template> demoTemplates = new ArrayList<>();

    /**
     * Template ids shown by `resultAdapter`. Each is the middle part of a "logo<id>.json" file
     * name and is also used for thumbnail names and exposure logging.
     */
    private List<String> resultKeywords = new ArrayList<>();

    /**
     * Scratch list shared by `fillPopularTags` and `fillSuggestedTags`, each of which clears and
     * reshuffles it before use.
     */
    private List<TemplateGroup> shuffledGroups = new ArrayList<>();

    /**
     * Read from AppStateManager when the activity object is built, before onCreate. Newest entries
     * are kept at index 0, and every change is written back through `setSearchTemplateHistories`.
     */
    private List<String> searchHistory = AppStateManager.getInstance().getSearchTemplateHistories();

    private boolean hasHistory = false;

    private SoftKeyboardHelper keyboardListener;

    private SearchResultAdapter resultAdapter;

    private TemplateAdapter2 demoAdapter;

    /**
     * Set by `openTemplate` before the editor is opened, directly or after the download dialog
     * reports completion. The initial value is only used if `onDownloadFinished` arrives first.
     */
    String templateId = "688";
    String templateGroup = null;

    private String keyword;
    private List<SearchTag> suggestedTags;

    Unbinder unbinder;
    /**
     * Generation counter raised by every search that takes a tag or keyword. A background search
     * captures its value, and results carrying an older value are dropped.
     */
    int searchRound = 0;

    /**
     * Template ids already logged as shown; it is cleared at the start of each new search so the
     * same ids can be logged again.
     */
    private List<String> shownKeywords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // ButterKnife must bind the views before `initSearchState`, which writes to `editSearch`
        // and the panels straight away.
        unbinder = ButterKnife.bind(this);
        // If either application-wide context is missing, the process is ended before the activity
        // registers with EventBus or touches any manager.
        if (MyApplication.appContext == null || AppContextHolder.context == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        ScreenUtil.measureScreen(this);
        // Registered here and unregistered in onDestroy; the @Subscribe handlers below receive
        // events on the main thread in between.
        EventBus.getDefault().register(this);
        // `initSearchState` runs before `setupViews`, so the TextWatcher isn't attached yet when
        // the intent keyword is put into the field. This means no suggestion list is built for it,
        // and `resultAdapter` is created with the `resultKeywords` already filled.
        initSearchState();

        setupViews();

        preloadLogos();
    }

    private void preloadLogos() {
        // Scans the configured logo groups off the UI thread so the file state lookups don't block
        // startup.
        ThreadUtil.runBackground(() -> downloadMissingLogos());
    }

    /**
     * Visits every template id of every logo group and requests "logo<id>.json" again only when
     * its recorded state is FAIL. Any other state is left alone, so a file already in progress or
     * present isn't requested twice.
     */
    private static void downloadMissingLogos() {
        List<TemplateGroup> logoGroups = ConfigManager.getInstance().getLogoGroups();
        if (logoGroups != null) {
            for (TemplateGroup logoGroup : logoGroups) {
                if (logoGroup.templates != null) {
                    for (String template : logoGroup.templates) {
                        String filename = "logo" + template + ".json";
                        DownloadState state = ResManager.getInstance().getLogoJsonState(filename);
                        if (state == DownloadState.FAIL) {
                            ResManager.getInstance().downloadLogo(new LogoDownloadConfig(filename));
                        }
                    }
                }

            }
        }
    }

    private void initSearchState() {
        // With a non-empty "keyword" extra, the screen opens straight on the results for that
        // group name and records it in history. Otherwise it shows history with the keyboard
        // raised.
        keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            editSearch.setText(keyword);
            rlHistory.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.GONE);
            rlResult.setVisibility(View.VISIBLE);
            addHistory(keyword);
            // Only group-name matches are used on this path; the combined group and keyword search
            // is used by the tag and suggestion handlers.
            resultKeywords = SearchUtil.getTemplatesByGroupName(keyword);
        } else {
            rlHistory.setVisibility(View.VISIBLE);
            rlNoResult.setVisibility(View.GONE);
            rlResult.setVisibility(View.GONE);
            iconDelete.setVisibility(View.GONE);
            editSearch.requestFocus();
            KeyboardUtils.showSoftInput(editSearch, this);
        }
        fillPopularTags();
        refreshHistory();
    }

    /**
     * Lays the history tags out in at most two rows; once a third row would be needed,
     * the oldest history entry is dropped and the list is saved.
     */
    private void refreshHistory() {
        // `hasHistory` is only set to true here, never back to false; `clearHistory` and
        // `onTagDelete` reset it.
        if (searchHistory != null && searchHistory.size() > 0) {
            hasHistory = true;
        }
        if (hasHistory) {
            rlSearchHistory.setVisibility(View.VISIBLE);
        } else {
            rlSearchHistory.setVisibility(View.GONE);
        }
        // Rebuilds all rows from scratch on each call, so it can be called again after every
        // history change.
        llHistoryContainer.removeAllViews();
        LinearLayout ll = null;
        // Starting at 0 with `ll` null sends the first tag into the new-row branch. In later
        // steps, a tag joins the current row only if the width left after subtracting it stays
        // above zero.
        int remainWidth = 0;
        int j = -1;
        for (String history : searchHistory) {
            DeletableTagView deletableTagView = new DeletableTagView(this);
            deletableTagView.setText(history);
            deletableTagView.setTextColor(0xFF6C6991);
            deletableTagView.setGravity(Gravity.CENTER);
            deletableTagView.setTextSize(13);
            deletableTagView.setListener(SearchActivity.this);
            int tagViewWidth = deletableTagView.getViewWidth();
            remainWidth = remainWidth - tagViewWidth;
            if (remainWidth > 0 && ll!= null) {
                ll.addView(deletableTagView);
            } else {
                // The two-row limit is checked only when a new row would be needed. The tag that
                // overflows is neither shown nor kept: its index is recorded and the loop stops.
                if (llHistoryContainer.getChildCount() == 2) {
                    j = searchHistory.indexOf(history);
                    break;
                }
                ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, DisplayUtil.dipToPx(10.0F), 0, 0);
                ll.setLayoutParams(lp);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(deletableTagView);
                // Example: with a 1080 px screen, 48 px of padding and 300 px tags, the first row
                // starts with 732 px left. The second and third tags leave 432 and 132, and the
                // fourth would leave -168, so it opens a new row.
                remainWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(16.0F) - tagViewWidth;
                llHistoryContainer.addView(ll);
            }
        }
        // When the rows overflowed, a single entry is removed from the end of the list, which is
        // the oldest one because `addHistory` inserts at index 0. The trimmed list is then saved.
        if (j != -1) {
            if (searchHistory.size() > j) {
                searchHistory.remove(searchHistory.size() - 1);
            }
        }
        AppStateManager.getInstance().setSearchTemplateHistories(searchHistory);
    }

    /**
     * Lays out the logo group names in shuffled order with the same row-filling rule as
     * `refreshHistory`, stopping before a sixth row. The container isn't cleared first; the only
     * call is from `initSearchState`.
     */
    private void fillPopularTags() {
        shuffledGroups.clear();
        shuffledGroups.addAll(ConfigManager.getInstance().getLogoGroups());
        Collections.shuffle(shuffledGroups);
        LinearLayout ll = null;
        int remainWidth = 0;
        for (TemplateGroup group : shuffledGroups) {
            TagView tagView = new TagView(SearchActivity.this);
            tagView.setText(group.name);
            tagView.setTextColor(0xFF6C6991);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(13);
            tagView.setListener(this);
            int tagViewWidth = tagView.getViewWidth();
            remainWidth = remainWidth - tagViewWidth;
            if (remainWidth > 0 && ll!= null) {
                ll.addView(tagView);
            } else {
                if (llPopularContainer.getChildCount() == 5) {
                    break;
                }
                ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, DisplayUtil.dipToPx(10.0F), 0, 0);
                ll.setLayoutParams(lp);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(tagView);
                remainWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(16.0F) - tagViewWidth;
                llPopularContainer.addView(ll);
            }
        }
    }

    /**
     * Same row-filling as `fillPopularTags`, but the container is cleared first and up to six rows
     * are allowed. It is called each time the no-result panel is shown, so every call brings a new
     * shuffle.
     */
    private void fillSuggestedTags() {
        shuffledGroups.clear();
        shuffledGroups.addAll(ConfigManager.getInstance().getLogoGroups());
        Collections.shuffle(shuffledGroups);

        llSuggestedContainer.removeAllViews();
        LinearLayout ll = null;
        int remainWidth = 0;
        for (TemplateGroup group : shuffledGroups) {
            TagView tagView = new TagView(SearchActivity.this);
            tagView.setText(group.name);
            tagView.setTextColor(0xFF6C6991);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(13);
            tagView.setListener(this);
            int tagViewWidth = tagView.getViewWidth();

            remainWidth = remainWidth - tagViewWidth;
            if (remainWidth > 0 && ll!= null) {
                ll.addView(tagView);
            } else {
                if (llSuggestedContainer.getChildCount() == 6) {
                    break;
                }
                ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, DisplayUtil.dipToPx(10.0F), 0, 0);
                ll.setLayoutParams(lp);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(tagView);
                remainWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(16.0F) - tagViewWidth;
                llSuggestedContainer.addView(ll);
            }
        }
    }

    private void setupViews() {

        llSuggestion.setVisibility(View.GONE);

        // The keyboard helper's show and hide callback decides whether the suggestion list is
        // visible; its code and anchor arguments are not used by `toggleSuggestions`.
        keyboardListener = SoftKeyboardHelper.create(SearchActivity.this, (code, show, anchor) -> toggleSuggestions(code, show, anchor));
        editSearch.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The local `keyword` shadows the field of the same name; only the typed text is
                // used here.
                String keyword = s.toString();
                if (s.length() == 0) {
                    iconDelete.setVisibility(View.GONE);
                    llSuggestion.setVisibility(View.GONE);
                } else {
                    iconDelete.setVisibility(View.VISIBLE);
                    llSuggestion.setVisibility(View.VISIBLE);
                }
                // Suggestions are rebuilt only while the field is focused. The tag handlers call
                // setText before clearFocus, so the field may still be focused then, and they hide
                // `llSuggestion` at the end to cover that.
                if (editSearch.hasFocus()){
                    updateSuggestions(keyword);
                }
            }
        });

        resultAdapter = new SearchResultAdapter(this, this);
        demoAdapter = new TemplateAdapter2(this, this);

        resultAdapter.setNames(resultKeywords);
        // A two-column grid; GridLayoutManager extends LinearLayoutManager, which is what the cast
        // in `trackExposure` depends on.
        rvResult.setLayoutManager(new GridLayoutManager(this, 2));
        rvResult.setHasFixedSize(true);
        rvResult.setAdapter(resultAdapter);
        rvResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Exposure is logged again each time the scroll state changes, for example when a
                // fling settles, so rows that scroll into view get logged.
                trackExposure(recyclerView);
            }
        });
    }

    private void toggleSuggestions(int code, boolean show, View anchor) {
        // The keyboard callback can fire after ButterKnife has unbound the views and set the
        // fields to null, which this check covers.
        if (llSuggestion == null) {
            return;
        }
        if (show) {
            llSuggestion.setVisibility(View.VISIBLE);
            updateSuggestions(editSearch.getText().toString());
        } else {
            llSuggestion.setVisibility(View.GONE);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the keyboard's search action and a hardware Enter key. Returning true
        // consumes the event, so the IME doesn't run its default action as well.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitSearch();
            return true;
        }
        return false;
    }

    private void submitSearch() {
        String name = editSearch.getText().toString();
        SearchTag tag = new SearchTag();
        // Mode 4 marks a free-text query; it goes through the same path as tapping the "Search
        // for" suggestion.
        tag.mode = 4;
        tag.name = name;
        onSearchTagClick(tag);
    }

    private void addHistory(String history) {
        if (history == null) {
            return;
        }
        // Matching ignores case, so "Cafe" replaces an older "cafe" instead of sitting beside it.
        // Only the first match is removed before the new text is inserted at the front.
        for (int i = 0; i < searchHistory.size(); i++) {
            String item = searchHistory.get(i);
            if (item != null && history.toLowerCase().equals(item.toLowerCase())) {
                searchHistory.remove(i);
                break;
            }
        }
        searchHistory.add(0, history);
        // `refreshHistory` may drop the oldest entry if the rows overflow, and it saves the list
        // either way.
        refreshHistory();
        hasHistory = true;
    }

    private void updateSuggestions(String constraint) {
        if (suggestedTags == null) {
            suggestedTags = new ArrayList<>();
        } else {
            suggestedTags.clear();
        }
        // Empty input hides the panel without building anything; `matchTags` is never called with
        // an empty string from here.
        if (TextUtils.isEmpty(constraint)) {
            llSuggestion.setVisibility(View.GONE);
            return;
        }
        suggestedTags = matchTags(constraint);
        Collections.shuffle(suggestedTags);
        llSuggestionContainer.removeAllViews();
        // The shuffled matches are shown until five are in the container. After them comes one
        // more entry that searches for the raw input, so there are at most six.
        for (SearchTag tag : suggestedTags) {
            SearchTagView searchTagView = new SearchTagView(SearchActivity.this);
            searchTagView.setSearchTag(tag);
            searchTagView.setTextColor(0xFF9097B9);
            searchTagView.setGravity(Gravity.CENTER_VERTICAL);
            searchTagView.setTextSize(12);
            searchTagView.setListener(this);
            llSuggestionContainer.addView(searchTagView);
            if (llSuggestionContainer.getChildCount() == 5) {
                break;
            }
        }
        SearchTagView searchTagView = new SearchTagView(SearchActivity.this);
        SearchTag tag = new SearchTag();
        tag.mode = 4;
        tag.name = constraint;
        searchTagView.setSearchTag(tag);
        // The raw input is placed inside markup that bolds it in the "Search for" row.
        searchTagView.setBold("Search for <b><font>" + constraint + "</font></b>");
        searchTagView.setTextColor(0xFF9097B9);
        searchTagView.setGravity(Gravity.CENTER_VERTICAL);
        searchTagView.setTextSize(12);
        searchTagView.setListener(this);
        llSuggestionContainer.addView(searchTagView);
    }

    /**
     * Matching runs in two steps. First, each configured search keyword that appears inside the
     * input (ignoring case) gathers its own matches. Then the whole input gathers matches.
     * Example: for "coffee shop" with a configured keyword "coffee", matches for "coffee" come
     * first and those for "coffee shop" follow.
     */
    private List<SearchTag> matchTags(String characterSequence) {
        ArrayList<String> contains = new ArrayList<>();
        List<SearchTag> returnTags = new ArrayList<>();
        List<String> junks = ConfigManager.getInstance().getSearchKeywords();
        if (junks != null) {
            for (String junk : junks) {
                if (TextUtils.isEmpty(junk)) {
                    continue;
                }
                if (characterSequence.toLowerCase().contains(junk.toLowerCase())) {
                    // The shared `contains` list carries names across every `collectMatches` call,
                    // so a name found for one keyword isn't listed again later. Its check is
                    // case-sensitive.
                    List<SearchTag> tags = collectMatches(junk, contains);
                    returnTags.addAll(tags);
                }
            }
        }
        returnTags.addAll(collectMatches(characterSequence, contains));
        return returnTags;
    }

    /**
     * A candidate matches when either string contains the other, ignoring case. For example, group
     * "Cafe" matches input "cafe logo", and group "Coffee Shop" matches input "coffee". Candidates
     * are checked in this order: logo group names (mode 0), sticker tags (mode 2), tags of the
     * "Scenario" set (mode 2), then tags of the "Style" set (mode 3).
     */
    private List<SearchTag> collectMatches(String characterSequence, List<String> contains) {
        List<SearchTag> tags = new ArrayList<>();
        // Iterates over a new ArrayList built from the logo groups rather than over the list
        // returned by ConfigManager.
        List<TemplateGroup> list = new ArrayList<>(ConfigManager.getInstance().getLogoGroups());
        for (TemplateGroup group : list) {
            if (group.name != null && (group.name.toLowerCase().contains(characterSequence.toLowerCase()) || characterSequence.toLowerCase().contains(group.name.toLowerCase()))) {
                if (!contains.contains(group.name)) {
                    contains.add(group.name);
                    SearchTag collection = new SearchTag();
                    collection.name = group.name;
                    collection.mode = 0;
                    tags.add(collection);
                }
            }
        }

        List<String> stickerTags = ConfigManager.getInstance().getStickerTags();
        for (String tag : stickerTags) {
            if (tag.toLowerCase().contains(characterSequence.toLowerCase()) || characterSequence.toLowerCase().contains(tag.toLowerCase())) {
                if (!contains.contains(tag)) {
                    contains.add(tag);
                    SearchTag collection = new SearchTag();
                    collection.name = tag;
                    collection.mode = 2;
                    tags.add(collection);
                }
            }
        }

        // Only the search tag sets named "Scenario" or "Style" (ignoring case) are checked; any
        // other set is skipped.
        List<SearchTagConfig> config = ConfigManager.getInstance().getSearchTags();
        for (SearchTagConfig tagConfig : config) {
            if (tagConfig != null && "Scenario".equalsIgnoreCase(tagConfig.name)) {
                for (TemplateCommonTagConfig tag : tagConfig.tags) {
                    if (tag.tagName != null && (tag.tagName.toLowerCase().contains(characterSequence.toLowerCase()) || characterSequence.toLowerCase().contains(tag.tagName.toLowerCase()))) {
                        if (!contains.contains(tag.tagName)) {
                            contains.add(tag.tagName);
                            SearchTag collection = new SearchTag();
                            collection.name = tag.tagName;
                            collection.mode = 2;
                            tags.add(collection);
                        }
                    }
                }
            } else if (tagConfig != null && "Style".equalsIgnoreCase(tagConfig.name)) {
                for (TemplateCommonTagConfig tag : tagConfig.tags) {
                    if (tag.tagName != null && (tag.tagName.toLowerCase().contains(characterSequence.toLowerCase()) || characterSequence.toLowerCase().contains(tag.tagName.toLowerCase()))) {
                        if (!contains.contains(tag.tagName)) {
                            contains.add(tag.tagName);
                            SearchTag collection = new SearchTag();
                            collection.name = tag.tagName;
                            collection.mode = 3;
                            tags.add(collection);
                        }
                    }
                }
            }
        }
        return tags;
    }

    /**
     * ButterKnife sends clicks on the three bound ids here, and the switch hands each one to its
     * action.
     */
    @OnClick({R.id.btn_back, R.id.iconClearHistory, R.id.iconDelete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                closeSearch();
                break;
            case R.id.iconClearHistory:
                clearHistory();
                break;
            case R.id.iconDelete:
                clearInput();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the emptied list at once and hides the history section without rebuilding the rows.
     */
    private void clearHistory() {
        if (searchHistory != null) {
            searchHistory.clear();
        }
        AppStateManager.getInstance().setSearchTemplateHistories(searchHistory);
        rlSearchHistory.setVisibility(View.GONE);
        hasHistory = false;
        llHistoryContainer.removeAllViews();
    }

    private void closeSearch() {
        KeyboardUtils.hideSoftInput(editSearch, this);
        finish();
    }

    /**
     * Returns to the history panel. Setting empty text also fires the TextWatcher, which hides the
     * delete icon and the suggestion list.
     */
    private void clearInput() {
        rlHistory.setVisibility(View.VISIBLE);
        rlNoResult.setVisibility(View.GONE);
        rlResult.setVisibility(View.GONE);
        iconDelete.setVisibility(View.GONE);
        editSearch.setText("");
        editSearch.requestFocus();
        KeyboardUtils.showSoftInput(editSearch, this);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            NetworkUtils.isNetworkAvailable(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {

        // The ".cover/" folder under the temp directory is deleted on a background thread, so it
        // doesn't hold up activity teardown.
        ThreadUtil.runBackground(() -> deleteCoverCache());

        super.onDestroy();
        if (keyboardListener != null) {
            keyboardListener.detach();
        }
        // Unbinding sets the bound view fields to null, so delayed callbacks such as
        // `hideSavedTip` have to check them.
        unbinder.unbind();
        // Unregistering here stops EventBus events from reaching this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private static void deleteCoverCache() {
        FileUtil.deleteFile(FileUtil.tempDir + ".cover/");
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onDownloadReloadUi(ListcoverDownloadEvent event) {
        // A thumbnail download for a result row carries a ListcoverDownloadConfig; other target
        // types are ignored.
        Object config = event.target;
        if (config instanceof ListcoverDownloadConfig) {
            ListcoverDownloadConfig downloadConfig = (ListcoverDownloadConfig) config;
            Log.e(TAG, "onDownloadReloadUi: "+ downloadConfig.filename);
            if (TextUtils.isEmpty(downloadConfig.filename)) {
                return;
            }
            if (this.resultAdapter != null) {

                try {
                    List<String> templateNames = resultAdapter.getNames();

                    if (templateNames != null && templateNames.size() > 0) {
                        for (String templateName : templateNames) {
                            // A row matches when the finished file is "logo_thumbnail_<id>.webp",
                            // ignoring case; for id "688" that is "logo_thumbnail_688.webp". Only
                            // that row is redrawn. The lookup uses indexOf, so with duplicate ids
                            // only the first one would refresh, but search results are
                            // deduplicated before they are shown.
                            if (downloadConfig.filename.equalsIgnoreCase("logo_thumbnail_" + templateName + ".webp")) {
                                int pos = templateNames.indexOf(templateName);
                                resultAdapter.notifyItemChanged(pos);
                            }
                        }
                    }
                } catch (Exception e){
                    Log.e(TAG, "onDownloadReloadUi: "+ e);
                }
            }
        }
    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onReceiveDownloadEvent(CustomImageDownloadEvent event) {
        // The target is cast without a type check, so this handler assumes every
        // CustomImageDownloadEvent carries a CustomImageConfig.
        CustomImageConfig config = (CustomImageConfig) event.target;
        if (config != null) {
            if (config.downloadState == DownloadState.SUCCESS) {
                // The `downloaded` flag makes the first SUCCESS for a config redraw its demo row
                // at `config.pos`; any later SUCCESS for the same config does nothing.
                if (config.downloaded) {
                    return;
                } else {

                    config.downloaded = true;

                    if (demoAdapter != null) {
                        demoAdapter.notifyItemChanged(config.pos);
                    }
                }
            } else if (config.downloadState == DownloadState.ING) {
            } else if (config.downloadState == DownloadState.FAIL) {
                // A failed download shows a toast only when the device reports no network.
                if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtils.show("Network Error");
                }
            }
        }
    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onReloadUi(VipStateChangeEvent event) {
        if (this.resultAdapter != null) {
            // Redraws every result row after a VIP state change, since any row may depend on it.
            this.resultAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onReload(UpdateMyWorkEvent event) {
        this.tvSaved.setVisibility(View.VISIBLE);
        // The saved tip stays visible for 1500 ms before it is hidden again on the UI thread.
        ThreadUtil.runUiThreadDelayed(() -> hideSavedTip(), 1500L);
    }

    private void hideSavedTip(){
        if (this.tvSaved != null) {
            this.tvSaved.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadFinished() {
        // Called by AssetsDownloadDialog once the assets requested in `openTemplate` have arrived.
        this.openEditor();
    }

    /**
     * Loads "logo<name>.json" and collects every asset that isn't yet in SUCCESS state: the
     * background (only for background type 107), fontFx materials of text type 1, fonts, masks,
     * materials of sticker type 201, and stickers outside the "Album" group. Each list holds a
     * name once. If nothing needs fetching, the editor opens directly; otherwise a download dialog
     * opens it when the download finishes.
     */
    public void openTemplate(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        this.templateId = name;
        ImageConfig config = new ImageConfig();
        List<String> stickerNames = new ArrayList<>();
        List<String> materialNames = new ArrayList<>();
        List<String> fontNames = new ArrayList<>();
        List<String> maskNames = new ArrayList<>();
        String ele = "logo" + templateId + ".json";
        Template te = ConfigManager.getInstance().loadLogoTemplate(ele);
        // A template that fails to load ends the tap silently; `templateId` has already been
        // changed, but nothing else has.
        if (te == null) {
            return;
        }
        int vipLevel = VipManager.getInstance().getTemplateVipLevel(te);
        this.templateGroup = ConfigManager.getInstance().getTemplateGroup(this.templateId);
        // Logs a click event that names the template's group, id and VIP level.
        EventTracker.logTypedEvent("资源使用情况",
                "logokita_模板_首页_" + this.templateGroup + "_" + this.templateId + "_" + vipLevel + "_点击", "1.3");

        // background
        if (!TextUtils.isEmpty(te.background) && te.backgroundType == 107) {
            DownloadState backgroundState = ResManager.getInstance().getBackgroundState(te.background);
            if (backgroundState != DownloadState.SUCCESS) {
                config.bgName = te.background;
            }
        }

        if (te.textElements != null && te.textElements.size() > 0) {
            for (TextElement textElement : te.textElements) {

                if (textElement.textType == 1) {
                    if (!TextUtils.isEmpty(textElement.fontFx)) {
                        DownloadState materialState = ResManager.getInstance().getMaterialState(textElement.fontFx);
                        if (materialState != DownloadState.SUCCESS) {
                            if (!materialNames.contains(textElement.fontFx)) {
                                materialNames.add(textElement.fontFx);
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(textElement.fontName)) {
                    DownloadState ds = ResManager.getInstance().getFontState(textElement.fontName);
                    if (ds != DownloadState.SUCCESS) {
                        if (!fontNames.contains(textElement.fontName)) {
                            fontNames.add(textElement.fontName);
                        }
                    }
                }

                if (!TextUtils.isEmpty(textElement.maskImageName)) {
                    DownloadState maskState = ResManager.getInstance().getMaskImageState(textElement.maskImageName);
                    if (maskState != DownloadState.SUCCESS) {
                        if (!maskNames.contains(textElement.maskImageName)) {
                            maskNames.add(textElement.maskImageName);
                        }
                    }
                }
            }
        }

        if (te.stickerElements != null && te.stickerElements.size() > 0) {
            for (StickerElement stickerElement : te.stickerElements) {
                if (stickerElement.type == 201) {
                    if (stickerElement.materialName != null) {
                        DownloadState ds = ResManager.getInstance().getMaterialState(stickerElement.materialName);
                        if (ds != DownloadState.SUCCESS) {
                            if (!materialNames.contains(stickerElement.materialName)) {
                                materialNames.add(stickerElement.materialName);
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(stickerElement.stickerName) && !"Album".equalsIgnoreCase(stickerElement.stickerGroup)) {
                    DownloadState ds = ResManager.getInstance().getStickerState(stickerElement.stickerName);
                    if (ds != DownloadState.SUCCESS) {
                        if (!stickerNames.contains(stickerElement.stickerName)) {
                            stickerNames.add(stickerElement.stickerName);
                        }
                    }
                }

                if (!TextUtils.isEmpty(stickerElement.maskImageName)) {
                    DownloadState maskState = ResManager.getInstance().getMaskImageState(stickerElement.maskImageName);
                    if (maskState != DownloadState.SUCCESS) {
                        if (!maskNames.contains(stickerElement.maskImageName)) {
                            maskNames.add(stickerElement.maskImageName);
                        }
                    }
                }
            }
        }

        config.stickerNames = stickerNames;
        config.materailNames = materialNames;
        config.fontNames = fontNames;
        config.maskNames = maskNames;

        // The direct route checks the background, sticker, material and font fields; the
        // `maskNames` field isn't part of this condition.
        if (config.bgName == null && config.stickerNames.size() <= 0 && config.materailNames.size() <= 0 && config.fontNames.size() <= 0) {
            openEditor();
        } else {
            // The dialog listens for the download's events from show(), so it is shown first.
            new AssetsDownloadDialog(SearchActivity.this, this, config).show();
            ResManager.getInstance().downloadImages(config);
        }
    }

    /**
     * Passes the template id and group with type 0; `onTemplateClick` opens the same activity with
     * type 3 and a file path instead.
     */
    private void openEditor() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("templateId", this.templateId);
        intent.putExtra("templateGroup", this.templateGroup);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    /**
     * A synchronous group-name search that doesn't wait for a background task. It still raises
     * `searchRound` so that any background results still pending are dropped.
     */
    @Override
    public void onTagClick(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            clearShownKeywords();
            searchRound++;

            editSearch.setText(keyword);
            editSearch.clearFocus();
            KeyboardUtils.hideSoftInput(editSearch, this);

            rlHistory.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.GONE);
            rlResult.setVisibility(View.VISIBLE);
            addHistory(keyword);
            resultKeywords = SearchUtil.getTemplatesByGroupName(keyword);
            // Swaps back to `resultAdapter`, because the grid may still be showing the demo
            // adapter from an earlier empty search.
            rvResult.swapAdapter(resultAdapter, true);
            resultAdapter.setNames(resultKeywords);
            trackExposure(rvResult);
            rvResult.scrollToPosition(0);
            llSuggestion.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTagClick2(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            clearShownKeywords();
            // The round is captured before the background search starts, so `applySearchResults`
            // can tell if another search has started since.
            int round = ++searchRound;
            editSearch.setText(keyword);
            editSearch.clearFocus();
            KeyboardUtils.hideSoftInput(editSearch, this);

            rlHistory.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.GONE);
            rlResult.setVisibility(View.VISIBLE);
            addHistory(keyword);
            // The old results are cleared and both adapters told at once, so stale rows don't stay
            // visible while the background search runs.
            resultKeywords.clear();
            demoTemplates.clear();
            rvResult.scrollToPosition(0);
            resultAdapter.notifyDataSetChanged();
            demoAdapter.notifyDataSetChanged();

            ThreadUtil.runBackground(() -> searchRemote(keyword, round));
            llSuggestion.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the UI thread. It merges group-name matches and keyword matches into a new list
     * that only this thread touches until it is passed back.
     */
    private void searchRemote(String keyword, int round) {
        List<String> keywords = new ArrayList<>();
        keywords.addAll(SearchUtil.getTemplatesByGroupName(keyword));
        keywords.addAll(SearchUtil.findTemplatesByKeyword(keyword));
        // Duplicates are removed on this background thread, keeping first occurrences. Group-name
        // matches come before keyword matches, so a template found both ways keeps its group-match
        // position. The adapter's list is refilled on the UI thread.
        distinctKeywords(keywords);
        ThreadUtil.runUiThread(() -> applySearchResults(keyword, keywords, round));
    }

    @Override
    public void onTagDelete(String tag) {
        // Deletion matches case-insensitively and removes only the first matching entry.
        if (tag == null) {
            return;
        }
        for (int i = 0; i < searchHistory.size(); i++) {
            String item = searchHistory.get(i);
            if (item != null && tag.toLowerCase().equals(item.toLowerCase())) {
                searchHistory.remove(i);
                break;
            }
        }
        // `hasHistory` is reset here because `refreshHistory` can only set it to true.
        if (searchHistory.size() == 0) {
            hasHistory = false;
        }
        refreshHistory();
    }

    @Override
    public void onItemClick(int pos) {
        try {
            // `pos` indexes the adapter's current id list; a position outside that list throws
            // into the catch, and nothing opens.
            List<String> templates = resultAdapter.getNames();
            if (templates != null && templates.size() > 0) {
                openTemplate(templates.get(pos));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSearchTagClick(SearchTag tag) {
        if (tag == null){
            return;
        }

        // Cleared even when the tag's name is empty, though an empty name starts no search.
        clearShownKeywords();

        if (!TextUtils.isEmpty(tag.name)) {
            editSearch.setText(tag.name);
            editSearch.clearFocus();
            KeyboardUtils.hideSoftInput(editSearch, this);
            llSuggestion.setVisibility(View.GONE);
            addHistory(tag.name);
            // The previous results are cleared on the UI thread before loadSearchResults searches in
            // the background; the new results are applied back on the UI thread.
            int round = ++searchRound;
            resultKeywords.clear();
            demoTemplates.clear();
            rvResult.scrollToPosition(0);
            resultAdapter.notifyDataSetChanged();
            demoAdapter.notifyDataSetChanged();

            rlHistory.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.GONE);
            rlResult.setVisibility(View.VISIBLE);

            ThreadUtil.runBackground(() -> loadSearchResults(tag, round));
        }
    }

    /**
     * Runs on a background thread with the round captured in `onSearchTagClick`.
     */
    private void loadSearchResults(SearchTag tag, int round){
        List<String> keywords = new ArrayList<>();
        keywords.addAll(SearchUtil.getTemplatesByGroupName(tag.name));
        keywords.addAll(SearchUtil.findTemplatesByKeyword(tag.name));
        // Same flow as searchRemote: group-name matches first, then keyword matches, deduplicated
        // on this background thread and applied to the shared list on the UI thread.
        distinctKeywords(keywords);
        ThreadUtil.runUiThread(() -> applySearchResults(tag.name, keywords, round));
    }

    /** Results of a search that a later one has replaced are dropped. */
    private void applySearchResults(String keyword, List<String> keywords, int round) {
        // Example: a search in round 3 that finishes after a tag tap has raised `searchRound` to 4
        // returns here without touching the list.
        if (round != searchRound) {
            return;
        }
        resultKeywords.clear();
        // The list is refilled in place rather than replaced.
        resultKeywords.addAll(keywords);
        if (resultKeywords.size() == 0) {
            // When no template id matches, demo templates are built from stickers on another
            // background pass, which carries the same round.
            ThreadUtil.runBackground(() -> buildDemoTemplates(keyword, round));
        } else {
            refreshTagResults();
        }
    }

    private void refreshTagResults(){
        try {
            // `swapAdapter` with true removes the views of the previous adapter and recycles them
            // again, then the new ids are set and the visible rows logged.
            rvResult.swapAdapter(this.resultAdapter, true);
            this.resultAdapter.setNames(this.resultKeywords);
            trackExposure(this.rvResult);
        } catch (Exception e){}
    }

    /**
     * Builds demo templates from the stickers matching the keyword: stickers of the
     * categories in nmCategories go into demo5..demo8, all others into demo9..demo12.
     */
    private void buildDemoTemplates(String keyword, int round) {

        // Runs on a background thread; the stickers come from a keyword lookup across sticker
        // names.
        List<Sticker> stickers = SearchUtil.findStickersByKeyword(keyword);
        Log.e(TAG, "createDemoTemplate: "+ keyword +" "+ stickers.size());
        if (stickers.size() == 0) {
            ThreadUtil.runUiThread(() -> {
                // The no-result panel is shown only if this is still the latest search.
                if (round == searchRound) {
                    showNoResults();
                }
            });
        } else {
            // Built apart from demoTemplates, which the demo adapter reads on the UI thread.
            List<Template> templates = new ArrayList<>();
            int nmDemoIndex = 0;
            int otherDemoIndex = 0;
            for (Sticker sticker : stickers) {
                // Stickers whose group starts with "alphabet" (ignoring case) never produce a
                // demo.
                if (sticker.group.toLowerCase().startsWith("alphabet")) {
                    continue;
                }
                Template template;
                String filename;
                // Each index cycles 0 to 3, so demos rotate through four files per kind. Example:
                // five sticker matches in nmCategories use demo5, demo6, demo7, demo8 and then
                // demo5 again. The index moves on even when a file fails to load.
                if (ConfigManager.getInstance().nmCategories.contains(sticker.group)) {
                    filename = "demo" + (5 + nmDemoIndex) + ".json";
                    template = ConfigManager.getInstance().loadDemoTemplate(filename);
                    if (template != null) {
                        if (template.stickerElements != null) {
                            for (StickerElement stickerElement : template.stickerElements) {
                                // Only the first element whose group is "Neon" is changed to the
                                // matched sticker; the rest of the template stays as loaded.
                                if (stickerElement.stickerGroup.equalsIgnoreCase("Neon")) {
                                    stickerElement.stickerGroup = sticker.group;
                                    stickerElement.stickerName = sticker.name;
                                    break;
                                }
                            }
                        }
                        templates.add(template);
                    }
                    nmDemoIndex++;
                    nmDemoIndex = nmDemoIndex % 4;
                } else {
                    filename = "demo" + (9 + otherDemoIndex) + ".json";
                    template = ConfigManager.getInstance().loadDemoTemplate(filename);
                    if (template != null) {
                        if (template.stickerElements != null) {
                            for (StickerElement stickerElement : template.stickerElements) {
                                // Frame elements are passed over; the first element that isn't a
                                // frame takes the matched sticker, element type 200 and opaque
                                // black (ARGB 0xFF000000), and the loop stops.
                                if (ConfigManager.getInstance().isFrameCategory(stickerElement.stickerGroup)) {
                                    // frame elements are left as they are
                                } else {
                                    stickerElement.stickerGroup = sticker.group;
                                    stickerElement.stickerName = sticker.name;
                                    stickerElement.type = 200;
                                    stickerElement.stickerColor = 0xFF000000;
                                    break;
                                }
                            }
                        }
                        templates.add(template);
                    }
                    otherDemoIndex++;
                    otherDemoIndex = otherDemoIndex % 4;
                }
            }
            // The finished list goes to the UI thread together with its round, so
            // `showDemoResults` can drop it if it is stale.
            ThreadUtil.runUiThread(() -> showDemoResults(round, templates));
        }
    }

    private void showNoResults(){
        try {
            // Suggested tags are reshuffled each time the panel appears, so the user gets a new
            // set of group names to try.
            fillSuggestedTags();
            rlHistory.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.VISIBLE);
            rlResult.setVisibility(View.GONE);
        } catch (Exception e){}
    }

    private void showDemoResults(int round, List<Template> templates){
        try {
            // searchRound is bumped by every search, so a demo build that finishes after a newer
            // search has started carries an old round and is dropped.
            if (round != searchRound) {
                return;
            }
            // The list can be empty even when stickers matched, if they were all in "alphabet"
            // groups or no demo file loaded.
            if (templates.size() <= 0) {
                fillSuggestedTags();
                rlHistory.setVisibility(View.GONE);
                rlNoResult.setVisibility(View.VISIBLE);
                rlResult.setVisibility(View.GONE);
            } else {
                // `demoTemplates` is only written here on the UI thread, after the background
                // build has finished with its own list.
                demoTemplates.clear();
                demoTemplates.addAll(templates);
                rvResult.swapAdapter(demoAdapter, true);
                demoAdapter.setTemplates(demoTemplates);
            }
        } catch (Exception e){}
    }


    /**
     * Called when a new search starts, so its results are logged as shown even if earlier searches
     * already showed the same ids.
     */
    public void clearShownKeywords() {
        if (this.shownKeywords != null) {
            this.shownKeywords.clear();
        }
    }

    /**
     * Logs a display event once for each visible search result.
     */
    public void trackExposure(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // The cast comes before the null check and relies on the grid's GridLayoutManager being a
        // LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        if (layoutManager == null) {
            return;
        }
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
            return;
        }
        // A visible range of one item, or an unset range, ends here without logging.
        if (firstVisibleItem >= lastVisibleItem) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            return;
        }
        // Exposure is tracked only while the grid shows template ids; demo templates aren't
        // logged.
        if (!(recyclerView.getAdapter() instanceof SearchResultAdapter)) {
            return;
        }
        for (int pos = firstVisibleItem; pos <= lastVisibleItem; pos++) {
            // Only positions from 1 up that fall inside `resultKeywords` are considered. Example:
            // with rows 0 to 5 visible, rows 1 to 5 are checked, and each id is logged at most
            // once per search through `shownKeywords`.
            if (this.resultKeywords != null && this.resultKeywords.size() > pos && pos > 0) {
                try {
                    String keyword = this.resultKeywords.get(pos);
                    String template = "logo" + keyword + ".json";
                    String groupName = ConfigManager.getInstance().getTemplateGroup(keyword);
                    // The template is loaded for every visible row, including ones already logged,
                    // to get the VIP level that goes into the event.
                    Template te = ConfigManager.getInstance().loadLogoTemplate(template);
                    int vipLevel = VipManager.getInstance().getTemplateVipLevel(te);
                    if (keyword != null && this.shownKeywords != null && !this.shownKeywords.contains(keyword)) {
                        EventTracker.logTypedEvent("资源使用情况",
                                "logokita_模板_首页_" + groupName + "_" + keyword + "_" + vipLevel + "_展示", "1.3");
                        this.shownKeywords.add(keyword);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: ["12", "7", "12", "3"] becomes ["12", "7", "3"]. LinkedHashSet keeps each first
     * occurrence in its original order, and the same list object is cleared, refilled and
     * returned.
     */
    public static List<String> distinctKeywords(List<String> list) {
        LinkedHashSet<String> unique = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(unique);
        return list;
    }

    @Override
    public void onTemplateClick(Template template) {
        String json;
        try {
            // If serialization throws, an empty string is written instead and the editor still
            // opens with that file.
            json = new Gson().toJson(template);
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }
        long currentTime = System.currentTimeMillis();
        // The file name gets a millisecond timestamp so each tap writes a new file under the temp
        // directory; its path is passed to the editor with type 3.
        String filename = FileUtil.tempDir + "work_" + currentTime;
        FileUtil.writeStringToFile(json, filename);
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("templatePath", filename);
        startActivity(intent);
    }
}
