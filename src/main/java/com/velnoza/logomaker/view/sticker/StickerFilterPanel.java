/*
 * Builds a bottom sheet that lets the user narrow the sticker catalogue by scenario and style
 * tags, browse the matches and pick one. The constructor inflates the panel into the given parent,
 * builds wrapped rows of tag views from ConfigManager's search tags, and sets up an initially
 * empty six-column sticker grid. Tapping tags toggles them and updates a live match count; the
 * done button runs the search and swaps the filter view for a result view with removable chips;
 * tapping a sticker reports it through Callback and shrinks the panel to the control bar height.
 * The constructor registers on EventBus so VIP, download and thumbnail events refresh the grid,
 * and unregister() must be called to undo that.
 */
package com.velnoza.logomaker.view.sticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.adapter.StickerAdapter;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.SearchTagConfig;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.TemplateCommonTagConfig;
import com.velnoza.logomaker.bean.entity.StickerConfig;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.event.StickerDownloadEvent;
import com.velnoza.logomaker.bean.event.StickerUpdateEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.dialog.NoneSelectFilterDialog;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.SearchUtil;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.view.FilterTextView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.TagView2;
import com.prilaren.googleanalysis.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the single click listener for tag views, buttons and result chips, and as the grid's
 * ItemTypeListener, so onClick and onItemType route every user action.
 */
public class StickerFilterPanel implements View.OnClickListener, ItemTypeListener {
    private RelativeLayout panelLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout resultLayout;
    private TextView cancelButton;
    private View doneButton;
    private ImageView applyIcon;
    private ImageView cancelIcon;
    private TextView countText;
    private Callback callback;
    private StickerAdapter stickerAdapter;
    private LinearLayout scenarioContainer;
    private LinearLayout styleContainer;
    private RecyclerView recyclerView;
    private LinearLayout filterContainer;
    private Context context;
    /**
     * Restore point taken in showPanel from the sticker on the canvas; resetFilter hands it back
     * through onStickerRestored and may pass null when the panel opened with no sticker.
     */
    private StickerElement selectedElement;
    /**
     * Every tag view built by populateTags; showResults, updateResults and applyFilter read the
     * selection straight from these views rather than from the string lists.
     */
    public List<FilterTextView> scenarioTagViews = new ArrayList();
    public List<FilterTextView> styleTagViews = new ArrayList();
    /**
     * Chips in the result bar, with the Clear All chip always at index 0, so a size of 2 means
     * only one real tag is left.
     */
    private List<View> tagViews = new ArrayList();
    /**
     * Y of the last touch-down on the top bar, compared with later move events to resize the panel
     * by dragging.
     */
    private float touchStartY;
    private float touchCurrentY;
    /**
     * Tag names toggled in onClick; they drive the live count and are the lists passed to
     * onFilterApplied.
     */
    private List<String> selectedScenarios = new ArrayList();
    private List<String> selectedStyles = new ArrayList();
    /**
     * While false, download, update and thumbnail events are ignored.
     */
    public boolean panelShown = false;
    /**
     * Last sticker picked during this showing; the name gates the apply icon and the group is
     * checked by hidePanel's lock test.
     */
    private String currentStickerName;
    private String currentGroupName;
    private RelativeLayout topLayout;
    /**
     * Only ever set to null in this class, in the download handler.
     */
    public String selectedGroup;
    private List<SearchTagConfig> searchTags;

    /**
     * The height is the starting panel height in pixels; the EventBus registration made here lasts
     * until unregister() is called.
     */
    public StickerFilterPanel(RelativeLayout parent, int height, Callback callback, Context context) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.context = context;
        // Inflated without a root, so the layout params come from parent.addView; the cast below
        // to RelativeLayout.LayoutParams relies on the parent being a RelativeLayout.
        panelLayout = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_sticker_filter, null, false);
        parent.addView(panelLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
        // Pinning to the parent's bottom lets height changes grow or shrink the panel upward while
        // showPanel and hidePanel slide it with translationY.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        panelLayout.setLayoutParams(params);
        panelLayout.setY(0);
        panelLayout.setOnClickListener(this);
        filterLayout = (RelativeLayout) panelLayout.findViewById(R.id.rl_filter);
        resultLayout = (RelativeLayout) panelLayout.findViewById(R.id.rl_result);
        cancelButton = (TextView) panelLayout.findViewById(R.id.btn_filter_cancel);
        doneButton = panelLayout.findViewById(R.id.btn_filter_done);
        applyIcon = (ImageView) panelLayout.findViewById(R.id.iv_done);
        cancelIcon = (ImageView) panelLayout.findViewById(R.id.iv_cancel);
        countText = (TextView) panelLayout.findViewById(R.id.tvCount);
        scenarioContainer = (LinearLayout) panelLayout.findViewById(R.id.ll_scenario_contain);
        styleContainer = (LinearLayout) panelLayout.findViewById(R.id.ll_style_contain);
        recyclerView = (RecyclerView) panelLayout.findViewById(R.id.recycler_view);
        filterContainer = (LinearLayout) panelLayout.findViewById(R.id.filter_contain);
        topLayout = (RelativeLayout) panelLayout.findViewById(R.id.rl_top);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        applyIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        populateTags();
        initRecyclerView();
    }

    private void initRecyclerView() {
        stickerAdapter = new StickerAdapter(new ArrayList(), context);
        stickerAdapter.setListener(this);
        // Starts empty; stickers only appear once showResults runs a search.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        recyclerView.setAdapter(stickerAdapter);
        // Dragging the top bar resizes the panel between the control bar height and 550dp.
        topLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If a move arrives with no recorded touch-down, the first move becomes
                        // the start so its delta is zero.
                        if (touchStartY == 0)
                            touchStartY = motionEvent.getY();
                        touchCurrentY = motionEvent.getY();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (panelLayout.getLayoutParams());
                        // Dragging down shrinks the panel and dragging up grows it; the delta is
                        // measured from the down point on every move, so a start of 100 with moves
                        // to 110 then 120 subtracts 10 and then 20.
                        params.height -= (touchCurrentY - touchStartY);
                        // Clamped between the control bar height and 550dp; a computed height past
                        // 550dp is set to 550dp, and one below the bar height is set to the bar
                        // height.
                        if (params.height < EditActivity.controlBarHeight) {
                            params.height = EditActivity.controlBarHeight;
                        } else if (params.height > DisplayUtil.dipToPx(550)) {
                            params.height = DisplayUtil.dipToPx(550);
                        }

                        // The host hears the new height before the params are applied to the
                        // panel.
                        if (callback != null) {
                            callback.onPanelHeightChanged(params.height);
                        }

                        panelLayout.setLayoutParams(params);

                        break;
                }
                // Every event is consumed so touches on the top bar never reach views beneath it.
                return true;
            }
        });
    }

    /**
     * Only configs named Scenario or Style, compared case-insensitively, produce tag views;
     * scenario tags get mode 0 and style tags mode 1, which onClick uses to choose the list to
     * update.
     */
    private void populateTags() {
        searchTags = ConfigManager.getInstance().getSearchTags();
        for (SearchTagConfig searchTagConfig : searchTags) {
            if (searchTagConfig != null && "Scenario".equalsIgnoreCase(searchTagConfig.name)) {
                LinearLayout temp_layout = null;
                int temp_width = 0;
                int textview_width = 0;
                // Flow layout by hand: temp_width is the room left in the current row, each tag
                // subtracts its width, and a new row starts when the result is not positive or no
                // row exists yet.
                for (int i = 0; i < searchTagConfig.tags.size(); i++) {
                    FilterTextView filterTextView = new FilterTextView(context);
                    filterTextView.setImage(searchTagConfig.tags.get(i).tagName);
                    filterTextView.setMode(0);
                    filterTextView.setText(searchTagConfig.tags.get(i).tagName);
                    filterTextView.setTextColor(0xff423c8b);
                    filterTextView.setOnClickListener(this);
                    filterTextView.setGravity(Gravity.CENTER);
                    filterTextView.setTextSize(14);
                    filterTextView.setOnClickListener(this);
                    textview_width = filterTextView.getViewWidth();
                    temp_width -= textview_width;
                    //当前行剩余宽度不足时新建一行
                    if (temp_width > 0 && temp_layout != null)
                        temp_layout.addView(filterTextView);
                    else {
                        temp_layout = new LinearLayout(context);
                        temp_layout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams paramw = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramw.setMargins(0, DisplayUtil.dipToPx(15), 0, 0);

                        temp_layout.setLayoutParams(paramw);
                        temp_layout.setOrientation(LinearLayout.HORIZONTAL);
                        temp_layout.addView(filterTextView);
                        // A new row's remaining room is screen width minus 18dp minus the first
                        // tag; with 1080px, 54px margin and 300px tags this gives 726, then 426
                        // and 126 as the second and third are added, and the fourth goes to -174
                        // and opens a new row.
                        temp_width = DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(18) - textview_width;
                        scenarioContainer.addView(temp_layout);

                    }
                    scenarioTagViews.add(filterTextView);
                }

            } else if (searchTagConfig != null && "Style".equalsIgnoreCase(searchTagConfig.name)) {
                LinearLayout temp_layout = null;
                int temp_width = 0;
                int textview_width = 0;
                for (int i = 0; i < searchTagConfig.tags.size(); i++) {
                    FilterTextView filterTextView = new FilterTextView(context);
                    filterTextView.setMode(1);
                    filterTextView.setImage(searchTagConfig.tags.get(i).tagName);
                    filterTextView.setText(searchTagConfig.tags.get(i).tagName);
                    filterTextView.setTextColor(0xff423c8b);
                    filterTextView.setOnClickListener(this);
                    filterTextView.setGravity(Gravity.CENTER);
                    filterTextView.setTextSize(14);
                    filterTextView.setOnClickListener(this);
                    textview_width = filterTextView.getViewWidth();
                    temp_width -= textview_width;
                    if (temp_width > 0 && temp_layout != null)
                        temp_layout.addView(filterTextView);
                    else {
                        temp_layout = new LinearLayout(context);
                        temp_layout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams paramw = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramw.setMargins(0, DisplayUtil.dipToPx(15), 0, 0);

                        temp_layout.setLayoutParams(paramw);
                        temp_layout.setOrientation(LinearLayout.HORIZONTAL);
                        temp_layout.addView(filterTextView);
                        temp_width = DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(18) - textview_width;
                        styleContainer.addView(temp_layout);

                    }
                    styleTagViews.add(filterTextView);
                }
            }
        }
    }

    /**
     * Drops the EventBus registration made in the constructor; without it the bus keeps delivering
     * events to this panel.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Highlights a sticker in the grid and records it as current without moving or resizing the
     * panel.
     */
    public void setSelection(String name, String group) {
        currentStickerName = name;
        currentGroupName = group;
        if (stickerAdapter != null) {
            stickerAdapter.setSelectedStickerName(name);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    public void refreshList() {
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Slides the panel up and resets the per-showing state; a null stickerView clears the grid
     * highlight instead of taking a restore point.
     */
    public void showPanel(StickerView stickerView) {
        selectedElement = null;
        if (stickerAdapter != null) {
            if (stickerView != null) {
                // Assumes the sticker view's content is a StickerImageView.
                StickerElement stickerElement = ((StickerImageView) stickerView.getContentView()).sticker;
                if (stickerElement != null) {
                    // A fresh StickerElement is filled through the canvas element's copy method
                    // and kept as the restore point for resetFilter.
                    selectedElement = new StickerElement();
                    stickerElement.copy(selectedElement);

                    stickerAdapter.setSelectedStickerName(stickerElement.stickerName);
                    stickerAdapter.notifyDataSetChanged();
                }
            } else {
                stickerAdapter.setSelectedStickerName("");
                stickerAdapter.notifyDataSetChanged();
            }
        }

        // Cleared so the lock check in hidePanel and the apply icon only react to a sticker picked
        // after this showing began.
        currentGroupName = "";
        currentStickerName = "";

        // Moves from 550dp below its resting place to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelLayout, View.TRANSLATION_Y, ScreenUtil.dpToPx(550), ScreenUtil.dpToPx(0));
        animator.setDuration(500);
        animator.start();
        // If results were left showing from an earlier session, the host is told result mode is on
        // and, during the slide, gets height minus the current offset as the visible height; a
        // 1650px panel 600px down reports 1050.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            if (callback != null) {
                callback.onResultModeChanged(true);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float dy = (float) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (panelLayout.getLayoutParams());
                    int newHeight = (int) (params.height - dy);
                    if (callback != null) {
                        callback.onPanelHeightChanged(newHeight);
                    }
                }
            });
        }

        panelShown = true;
    }

    /**
     * With anyway false, a current group whose category state is nonzero blocks hiding:
     * onGroupLocked fires and false comes back with the panel still up. Anyway true always hides;
     * clearStatus is only forwarded to onPanelHidden.
     */
    public boolean hidePanel(boolean anyway, boolean clearStatus) {
        if (!anyway && callback != null && ConfigManager.getInstance().getCategoryState("sticker", currentGroupName) != 0) {
            callback.onGroupLocked(currentGroupName);
            return false;
        }

        if (callback != null) {
            callback.onPanelHidden(currentGroupName, clearStatus);
        }

        // Slides 550dp down over 500 ms; the layout stays attached and keeps its height for the
        // next showPanel.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelLayout, View.TRANSLATION_Y, ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(550));
        animator.setDuration(500);
        animator.start();

        panelShown = false;

        return true;
    }

    /**
     * Shrinks the panel to the control bar height, but only while the result view is showing; with
     * the filter visible it does nothing.
     */
    public void collapsePanel() {
        //展示筛选器
        if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE)
            return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (panelLayout.getLayoutParams());
        // Start height and distance are captured once and every frame interpolates from them, so a
        // drag during the animation is overwritten.
        float params_y = params.height;
        float dpy = params.height - EditActivity.controlBarHeight;

        if (dpy <= 0) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Duration is distance divided by 3 in ms; a 900px collapse takes 300 ms.
        valueAnimator.setDuration((long) (dpy / 3.0f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (panelLayout.getLayoutParams());
                params.height = (int) (params_y - dpy * value);
                if (callback != null) {
                    callback.onPanelHeightChanged(params.height);
                }
                panelLayout.setLayoutParams(params);
                // Scrolling on each frame keeps the highlighted sticker in view as the grid
                // shrinks.
                if (stickerAdapter != null && recyclerView != null) {
                    recyclerView.scrollToPosition(stickerAdapter.findSelectedPosition());
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Grows the panel to 550dp and returns true when it starts; it returns false without animating
     * when the filter view is visible or missing, or when the panel is already at or above 550dp.
     */
    public boolean expandPanel() {
        //展示筛选器
        if (filterLayout == null || filterLayout.getVisibility() == View.VISIBLE)
            return false;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (panelLayout.getLayoutParams());
        float params_y = params.height;
        float dpy = DisplayUtil.dipToPx(550) - params.height;
        Log.e("++++++++++++++", "expandPanel: " + dpy);
        if (dpy <= 0) {
            return false;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The float is cast to long before halving; 1650px target minus 300px gives 1350, which
        // animates over 675 ms.
        valueAnimator.setDuration((long) dpy / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (panelLayout.getLayoutParams());
                params.height = (int) (params_y + dpy * value);
                if (callback != null) {
                    callback.onPanelHeightChanged(params.height);
                }
                panelLayout.setLayoutParams(params);
            }
        });

        valueAnimator.start();

        return true;
    }

    /**
     * Runs the tag search and switches to the result view. Chip entries are Clear All as type 0,
     * then selected scenarios as type 1, then selected styles as type 2; only scenario picks send
     * analytics here.
     */
    private void showResults() {
        List<String> scenarios = new ArrayList();
        List<String> styles = new ArrayList();
        List<TemplateCommonTagConfig> select_tags = new ArrayList();
        TemplateCommonTagConfig tagConfig = new TemplateCommonTagConfig();
        tagConfig.tagName = "Clear All";
        tagConfig.type = 0;
        select_tags.add(tagConfig);
        for (FilterTextView tagView : scenarioTagViews) {
            if (tagView.isTagSelected()) {
                scenarios.add(tagView.getMessage());
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = tagView.getMessage();
                config.type = 1;
                select_tags.add(config);
                EventTracker.sendCategoryEventForVersion("贴纸使用情况", "筛选场景类_" + config.tagName + "_点击done", "2.4");
                EventTracker.sendEvent("标签统计_场景类标签_" + config.tagName);
            }
        }

        for (FilterTextView filterTextView : styleTagViews) {
            if (filterTextView.isTagSelected()) {
                styles.add(filterTextView.getMessage());
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = filterTextView.getMessage();
                config.type = 2;
                select_tags.add(config);
            }
        }

        // Only the Clear All entry means no tag is selected, so a dialog is shown and the filter
        // view stays.
        if (select_tags.size() < 2) {
            new NoneSelectFilterDialog(context).show();

        } else {
            // Styles are passed first and scenarios second.
            List<Sticker> stickers = SearchUtil.findStickersByScenesAndStyles(styles, scenarios);
            // One analytics event per mix of selections; several scenarios together with several
            // styles send none.
            if (scenarios.size() == 0) {
                EventTracker.sendEventForVersion("标签统计_只选了风格类", "2.5");
            } else if (styles.size() == 0) {
                EventTracker.sendEventForVersion("标签统计_只选了主题类", "2.5");
            } else if (scenarios.size() == 1 && styles.size() == 1) {
                EventTracker.sendEventForVersion("标签统计_同时选风格和主题_单个主题和单个风格", "2.5");
            } else if (scenarios.size() == 1) {
                EventTracker.sendEventForVersion("标签统计_同时选风格和主题_单个主题和多个风格", "2.5");
            } else if (styles.size() == 1) {
                EventTracker.sendEventForVersion("标签统计_同时选风格和主题_多个主题和单个风格", "2.5");
            }

            stickerAdapter.setStickers(stickers);
            // A new result set starts with nothing highlighted.
            stickerAdapter.setSelectedStickerName("");
            stickerAdapter.notifyDataSetChanged();

            // Chips are rebuilt from scratch on each done press so they match the current
            // selection.
            tagViews.clear();
            filterContainer.removeAllViews();
            for (int i = 0; i < select_tags.size(); i++) {
                TagView2 tagView = new TagView2(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dipToPx(33));
                params.setMargins(DisplayUtil.dipToPx(3), 0, DisplayUtil.dipToPx(3), 0);
                tagView.setLayoutParams(params);

                tagView.setTextColor(Color.WHITE);
                tagView.setOnClickListener(this);
                tagView.setGravity(Gravity.CENTER);
                tagView.setText(select_tags.get(i).tagName);
                tagView.setTagType(select_tags.get(i).type);
                tagView.setTextSize(16);
                // The first chip, Clear All, cannot be deleted.
                if (i == 0)
                    tagView.hideDelete();
                else
                    tagView.showDelete();
                tagView.setListener(new TagView2.OnTagClickListener() {
                    @Override
                    public void onTagDelete(String text, int type) {
                        // Deleting the last real tag, for example from Clear All plus Food, would
                        // leave no filter, so the whole filter is reset instead.
                        if (tagViews.size() == 2) {
                            if (callback != null) {
                                resetFilter();
                            }
                        } else {
                            // Otherwise the chip goes, the matching tag view of the same type
                            // (compared case-insensitively) is deselected and dropped from its
                            // list, and the search reruns with the chips left alone.
                            if (!TextUtils.isEmpty(text)) {
                                if (callback != null) {
                                    filterContainer.removeView(tagView);
                                    tagViews.remove(tagView);
                                    if (type == 1) {
                                        for (FilterTextView scenarioTagView : scenarioTagViews) {
                                            if (text.equalsIgnoreCase(scenarioTagView.getMessage())) {
                                                scenarioTagView.deselect();
                                                selectedScenarios.remove(scenarioTagView.getMessage());
                                            }
                                        }
                                    } else if (type == 2) {
                                        for (FilterTextView filterTextView : styleTagViews) {
                                            if (text.equalsIgnoreCase(filterTextView.getMessage())) {
                                                filterTextView.deselect();
                                                selectedStyles.remove(filterTextView.getMessage());
                                            }
                                        }
                                    }
                                    updateResults();
                                }
                            }
                        }
                    }

                    @Override
                    public void onTagClick(String text) {
                        // Only the Clear All chip reacts to a plain click.
                        if ("Clear All".equalsIgnoreCase(text)) {
                            if (callback != null) {
                                resetFilter();
                            }
                        }
                    }
                });
                filterContainer.addView(tagView);
                tagViews.add(tagView);
            }
            // INVISIBLE keeps the filter's layout space; the host is told 550dp although the
            // panel's params are not changed here.
            filterLayout.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onResultModeChanged(true);
                callback.onPanelHeightChanged(DisplayUtil.dipToPx(550));
            }
        }
    }

    /**
     * Reruns the search from the tag views' current selection and replaces the grid contents,
     * leaving the chips, highlight and analytics alone.
     */
    private void updateResults() {
        List<String> scenarios = new ArrayList();
        List<String> styles = new ArrayList();
        List<TemplateCommonTagConfig> select_tags = new ArrayList();
        TemplateCommonTagConfig tagConfig = new TemplateCommonTagConfig();
        tagConfig.tagName = "Clear All";
        tagConfig.type = 0;
        select_tags.add(tagConfig);
        for (FilterTextView tagView : scenarioTagViews) {
            if (tagView.isTagSelected()) {
                scenarios.add(tagView.getMessage());
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = tagView.getMessage();
                config.type = 1;
                select_tags.add(config);
            }
        }

        for (FilterTextView filterTextView : styleTagViews) {
            if (filterTextView.isTagSelected()) {
                styles.add(filterTextView.getMessage());
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = filterTextView.getMessage();
                config.type = 2;
                select_tags.add(config);
            }
        }

        List<Sticker> stickers = SearchUtil.findStickersByScenesAndStyles(styles, scenarios);
        stickerAdapter.setStickers(stickers);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns to the empty filter view and restores the sticker saved at showPanel; with no saved
     * element, onStickerRestored receives null and the current name and group stay unchanged.
     */
    private void resetFilter() {
        SubOperateHelper.instance.clearFilter();

        if (callback != null) {
            if (selectedElement != null) {
                currentStickerName = selectedElement.stickerName;
                currentGroupName = selectedElement.stickerGroup;
            }
            callback.onStickerRestored(selectedElement);
            callback.onResultModeChanged(false);
        }

        for (FilterTextView filterTextView : styleTagViews) {
            filterTextView.deselect();
        }

        for (FilterTextView scenarioTagView : scenarioTagViews) {
            scenarioTagView.deselect();
        }

        // Must run before the filter view becomes visible, because expandPanel returns at once
        // when the filter is showing.
        expandPanel();

        filterLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);

        selectedStyles.clear();
        selectedScenarios.clear();
        countText.setText("0");
    }

    /**
     * t is the adapter position; positions past the list and item types other than STICKER are
     * ignored.
     */
    @Override
    public void onItemType(int t, ItemType type) {
        if (type == ItemType.STICKER) {
            if (t < stickerAdapter.getStickers().size()) {
                callback.onStickerSelected((Sticker) stickerAdapter.getStickers().get(t));
                currentStickerName = ((Sticker) stickerAdapter.getStickers().get(t)).name;
                currentGroupName = ((Sticker) stickerAdapter.getStickers().get(t)).group;

                // Shrinks to the control bar so the canvas with the new sticker is visible.
                collapsePanel();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tag tap toggles it, updates the matching list by mode (0 for scenario, otherwise
        // style) and shows the number of matches for the current selection.
        if (view instanceof FilterTextView) {
            FilterTextView filterTextView = (FilterTextView) view;

            if (filterTextView.isTagSelected()) {
                filterTextView.deselect();
                if (filterTextView.getMode() == 0)
                    selectedScenarios.remove(filterTextView.getMessage());
                else
                    selectedStyles.remove(filterTextView.getMessage());
            } else {
                filterTextView.select();
                if (filterTextView.getMode() == 0)
                    selectedScenarios.add(filterTextView.getMessage());
                else
                    selectedStyles.add(filterTextView.getMessage());
            }
            List<Sticker> stickers = SearchUtil.findStickersByScenesAndStyles(selectedStyles, selectedScenarios);
            countText.setText("" + stickers.size());
        } else if (view == cancelButton) {
            selectedScenarios.clear();
            selectedStyles.clear();
            countText.setText("0");
            for (FilterTextView filterTextView : styleTagViews) {
                filterTextView.deselect();
            }

            for (FilterTextView scenarioTagView : scenarioTagViews) {
                scenarioTagView.deselect();
            }
            hidePanel(true, true);
        } else if (view == doneButton) {
            EventTracker.sendEvent("编辑页筛选器完成率_点击done");
            showResults();
        } else if (view == applyIcon) {
            if (!TextUtils.isEmpty(currentStickerName)) {
                EventTracker.sendEvent("编辑页筛选器完成率_点击应用icon");
                applyFilter();
            }
            hidePanel(false, false);
        } else if (view == cancelIcon) {
            resetFilter();
        }
    }

    /**
     * Sends an analytics event for each selected scenario, then passes the selectedScenarios and
     * selectedStyles field lists themselves to onFilterApplied, so later clears in cancel or
     * resetFilter empty those same list objects.
     */
    public void applyFilter() {
        for (FilterTextView tagView : scenarioTagViews) {
            if (tagView.isTagSelected()) {
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = tagView.getMessage();
                config.type = 1;
                EventTracker.sendCategoryEventForVersion("贴纸使用情况", "筛选场景类_" + config.tagName + "_点击应用", "2.4");
            }
        }
        for (FilterTextView filterTextView : styleTagViews) {
            if (filterTextView.isTagSelected()) {
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = filterTextView.getMessage();
                config.type = 2;
            }
        }

        if (callback != null) {
            callback.onFilterApplied(selectedScenarios, selectedStyles);
        }
    }

    /**
     * Host hooks through which the panel reports choices, mode switches and height changes; every
     * call made here happens on the UI thread.
     */
    public interface Callback {
        void onFilterApplied(List<String> scenarios, List<String> styles);

        void onStickerSelected(Sticker sticker);

        /**
         * True when the result grid is showing, false after resetFilter returns to the tag view.
         */
        void onResultModeChanged(boolean showingResults);

        /**
         * Height in pixels, sent on every drag move and animation frame.
         */
        void onPanelHeightChanged(int height);

        void onGroupLocked(String group);

        void onPanelHidden(String group, boolean clearStatus);

        /**
         * May receive null when the panel was opened without a sticker.
         */
        void onStickerRestored(StickerElement element);
    }

    /**
     * A VIP state change redraws every cell, even while the panel is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * While shown, a finished download of the sticker the user tapped becomes the selection, is
     * sent to the host and collapses the panel; other downloads just refresh their cell.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(StickerDownloadEvent event) {
        if (!panelShown) {
            return;
        }

        StickerConfig stickerConfig = (StickerConfig) event.target;
        if (stickerAdapter != null) {
            if (stickerConfig.downloadState == DownloadState.SUCCESS) {
                // A success event whose file is not on disk is dropped without refreshing the
                // cell.
                if (!new File(ResManager.getInstance().getStickerFile(stickerConfig.owner.name).getPath()).exists()) {
                    Log.e("TAG", "onReceiveDownloadEvent: " + stickerConfig.filename);
                    return;
                }

                // The downloaded flag makes each config act on success only once, so repeated
                // events do not select and apply it again.
                if (stickerConfig.downloaded)
                    return;

                stickerConfig.downloaded = true;

                String name = stickerConfig.filename;
                Log.e("==============", "onReceiveDownloadEvent: " + name);
                if (name.equals(stickerAdapter.getClickedStickerName())) {
                    stickerAdapter.setSelectedStickerName(name);
                    currentGroupName = stickerConfig.owner.group;
                    currentStickerName = stickerConfig.filename;
                    // For groups listed in nmCategories that VipManager reports as unavailable,
                    // selectedGroup is cleared.
                    if (ConfigManager.getInstance().nmCategories.contains(currentGroupName)) {
                        if (!VipManager.getInstance().isProductAvailable(currentGroupName)) {
                            selectedGroup = null;
                        }
                    }
                    callback.onStickerSelected(stickerConfig.owner);
                    collapsePanel();
                }
            } else if (stickerConfig.downloadState == DownloadState.FAIL) {
                // A failure shows a toast only when the device is offline.
                if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtils.show("Network Error");
                }
            }

            int index = indexOfSticker(stickerConfig.filename);
            // Payload 0 lets the adapter refresh just the download state of that cell.
            stickerAdapter.notifyItemChanged(index, 0);
        }
    }

    /**
     * Any sticker update redraws the whole grid, but only while the panel is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(StickerUpdateEvent event) {
        if (!panelShown || stickerAdapter == null) {
            return;
        }

        stickerAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!panelShown) {
            return;
        }

        ThumbnailDownloadConfig cfg = (ThumbnailDownloadConfig) event.target;
        // Only thumbnails of type 1 concern this grid; others are ignored.
        if (cfg.type != 1) {
            return;
        }

        if (stickerAdapter != null && cfg.filename != null) {
            int index = indexOfSticker(cfg.filename);
            // Payload 1 marks a thumbnail refresh as opposed to the download refresh in
            // onReceiveDownloadEvent.
            stickerAdapter.notifyItemChanged(index, 1);
        }
    }

    /**
     * Linear scan by sticker name returning the first match's position, or -1 for a null name, a
     * missing adapter or list, or no match.
     */
    private int indexOfSticker(String name) {
        if (name == null || stickerAdapter == null)
            return -1;

        List<Sticker> dataList = stickerAdapter.getStickers();
        if (dataList == null) {
            return -1;
        }

        for (Sticker item : dataList) {
            if (name.equals(item.name)) {
                return dataList.indexOf(item);
            }
        }

        return -1;
    }
}
