package com.velnoza.logomaker.view.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.BackgroundGroupAdapter;
import com.velnoza.logomaker.adapter.BackgroundPagerAdapter;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.BackgroundGroup;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.event.BgDownloadEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.VipManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Background panel of the editor: a strip of background groups over one page per group (colour
 * swatches or images), plus upload, cancel and done. A pick is applied at once through the listener;
 * the panel remembers the background it opened on, so done records one undo step from it and cancel
 * puts it back. In the "Color" group the first cell opens the custom colour panel. It registers with
 * EventBus when built, so release() must be called when the editor closes.
 */
public class BackgroundEditPanel implements View.OnClickListener {

    public interface BackgroundPanelListener {
        /** An image background was picked. */
        void onBackgroundPicked(BackgroundBean bean);

        /** A colour swatch was picked. */
        void onColorPicked2(int color);

        /** Cancel: put back the image background the panel opened on. */
        void onBackgroundRestored2(BackgroundBean bean);

        /** Cancel: put back the colour the panel opened on. */
        void onColorRestored(int color);

        /** The custom colour cell: open the colour panel. */
        void onNoColor();

        /** The upload button: pick a photo. */
        void onUpload();

        /** A locked group or background was tapped. */
        void onCategoryPicked(String group);

        void onPanelHidden();

        void onPanelShown();

        /** Done: record one step from the image background the panel opened on. */
        void onBackgroundPreview(BackgroundBean bean);

        /** Done: record one step from the colour the panel opened on. */
        void onGroupRestored(int color);
    }

    private static final String CUSTOM_COLOR_NAME = "icon_bk_color.webp";

    public boolean visible;

    private final BackgroundPanelListener listener;
    private final int panelHeight;
    private final RelativeLayout panelView;
    private final RecyclerView groupRecycler;
    private final ViewPager viewPager;
    private final List<BackgroundGroup> groups;
    private final BackgroundGroupAdapter groupAdapter;
    private final BackgroundPagerAdapter pagerAdapter;

    private BackgroundBean originalBackground;
    private int originalColor;

    public BackgroundEditPanel(RelativeLayout parent, int controlBarHeight, BackgroundPanelListener listener, Context context) {
        EventBus.getDefault().register(this);
        this.listener = listener;
        this.panelHeight = controlBarHeight;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_background_edit, parent, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, controlBarHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(panelView, lp);
        panelView.setVisibility(View.GONE);
        panelView.setOnClickListener(this);
        panelView.findViewById(R.id.bt_cancel).setOnClickListener(this);
        panelView.findViewById(R.id.bt_done).setOnClickListener(this);
        panelView.findViewById(R.id.bt_upload).setOnClickListener(this);
        groupRecycler = panelView.findViewById(R.id.recycle_group);
        viewPager = panelView.findViewById(R.id.view_pager_background);

        groups = ConfigManager.getInstance().getBackgroundGroups();
        groupAdapter = new BackgroundGroupAdapter(groups, context);
        groupAdapter.setOnItemSelectListener(new ItemTypeListener() {
            @Override
            public void onItemType(int index, ItemType type) {
                if (type == ItemType.BACKGROUND_GROUP) {
                    onGroupClick(index);
                }
            }
        });
        groupRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        groupRecycler.setAdapter(groupAdapter);

        pagerAdapter = new BackgroundPagerAdapter(groups, new BackgroundPagerAdapter.OnBackgroundSelectListener() {
            @Override
            public void onBackgroundSelected(BackgroundBean bean) {
                onBackgroundClick(bean);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                groupAdapter.setSelectedPosition(position);
                groupRecycler.smoothScrollToPosition(position);
            }
        });
    }

    private void onGroupClick(int index) {
        BackgroundGroup group = groups.get(index);
        if (!group.isUnlock()) {
            if (listener != null) listener.onCategoryPicked(group.category);
            return;
        }
        viewPager.setCurrentItem(index);
    }

    private void onBackgroundClick(BackgroundBean bean) {
        if (listener == null) {
            return;
        }
        if ("Color".equals(bean.group)) {
            if (CUSTOM_COLOR_NAME.equalsIgnoreCase(bean.name)) {
                listener.onNoColor();
            } else {
                listener.onColorPicked2(Color.parseColor(bean.name));
            }
        } else if (!bean.free && !VipManager.getInstance().isProductAvailable("Background")) {
            listener.onCategoryPicked(bean.group);
        } else {
            listener.onBackgroundPicked(bean);
        }
    }

    /**
     * Slides the panel in on the current background: an image (bean, "album" for a photo) or, with a
     * null bean, the colour.
     */
    public void showPanel(BackgroundBean bean, int color) {
        originalBackground = null;
        if (bean != null) {
            originalBackground = new BackgroundBean();
            bean.copy(originalBackground);
        }
        originalColor = color;
        visible = true;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.height = panelHeight;
        panelView.setLayoutParams(lp);
        panelView.setVisibility(View.VISIBLE);
        panelView.bringToFront();
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, panelHeight, 0);
        animator.setDuration(300);
        animator.start();
        if (bean == null) {
            restorePage(color);
        } else if ("album".equalsIgnoreCase(bean.group)) {
            clearSelection();
        } else {
            selectCategory(bean.name);
        }
        if (listener != null) listener.onPanelShown();
    }

    /** After a pick: scrolls each page to its selected cell. */
    public void collapse() {
        pagerAdapter.reselectCategory();
    }

    /** Closes the panel keeping the background: one undo step from the one it opened on. Always true. */
    public boolean hide() {
        if (listener != null) {
            if (originalBackground != null) {
                listener.onBackgroundPreview(originalBackground);
            } else {
                listener.onGroupRestored(originalColor);
            }
        }
        slideOut();
        return true;
    }

    /** Same as hide(): a tap outside keeps the background. */
    public void close() {
        hide();
    }

    /** Closes the panel and puts back the background it opened on. */
    public void hideAndRestore() {
        if (listener != null) {
            if (originalBackground != null) {
                listener.onBackgroundRestored2(originalBackground);
            } else {
                listener.onColorRestored(originalColor);
            }
        }
        slideOut();
    }

    private void slideOut() {
        visible = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, panelView.getTranslationY(), panelView.getHeight());
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!visible) {
                    panelView.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
        if (listener != null) listener.onPanelHidden();
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /** Redraws groups and pages, e.g. after a purchase may have unlocked some. */
    public void restoreCategory() {
        groupAdapter.notifyDataSetChanged();
        pagerAdapter.refreshAll();
    }

    /** Opens the "Color" page with color selected (a colour not in the list is added to it). */
    public void restorePage(int color) {
        showGroupPage("Color");
        pagerAdapter.selectCategory(String.valueOf(color));
        pagerAdapter.reselectCategory();
    }

    /** Opens the page of the background named name and selects it there. */
    public void selectCategory(String name) {
        showGroupPage(ConfigManager.getInstance().getBackgroundCategory(name));
        pagerAdapter.filterByKeyword(name);
        pagerAdapter.reselectCategory();
    }

    public void setSelectedBackground(BackgroundBean bean) {
        if ("album".equalsIgnoreCase(bean.group)) {
            clearSelection();
        } else {
            selectCategory(bean.name);
        }
    }

    /** Marks bean as the selected background, or clears the mark for null. */
    public void setSelectedName(BackgroundBean bean) {
        if (bean == null) {
            clearSelection();
        } else {
            pagerAdapter.filterByKeyword(bean.name);
        }
    }

    public void clearSelection() {
        pagerAdapter.filterByKeyword(null);
    }

    public void setPanelVisibility(int visibility) {
        panelView.setVisibility(visibility);
    }

    private void showGroupPage(String category) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).category != null && groups.get(i).category.equals(category)) {
                viewPager.setCurrentItem(i, false);
                groupAdapter.setSelectedPosition(i);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_done) {
            hide();
        } else if (id == R.id.bt_cancel) {
            hideAndRestore();
        } else if (id == R.id.bt_upload) {
            if (listener != null) listener.onUpload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackgroundDownload(BgDownloadEvent event) {
        pagerAdapter.onBackgroundDownload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThumbnailDownload(ThumbnailDownloadEvent event) {
        pagerAdapter.onThumbnailDownload(event);
        groupAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStateChanged(VipStateChangeEvent event) {
        restoreCategory();
    }
}
