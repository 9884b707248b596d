/*
 * Builds one ViewPager page per sticker group, each a PageView holding a six-column grid of that
 * group's stickers. Live pages are kept in pageViews, added when instantiated and removed when
 * destroyed. Every broadcast method loops over that list, so only pages that exist at that moment
 * get selection names, scroll refreshes, download events and logging calls. A sticker tap in a
 * page, or the end of the download for the sticker the user tapped, reaches the
 * StickerSelectListener. Each page also logs an analytics event the first time each sticker name
 * shows in its visible range.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.StickerGroup;
import com.velnoza.logomaker.bean.entity.StickerConfig;
import com.velnoza.logomaker.bean.event.StickerDownloadEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.view.PagerAwareRecyclerView;
import com.prilaren.googleanalysis.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private List<StickerGroup> groups;
    /**
     * Holds only pages between instantiateItem and destroyItem, so a page the ViewPager has
     * destroyed receives none of the broadcasts below.
     */
    private ArrayList<PageView> pageViews = new ArrayList<>();
    private StickerSelectListener listener;

    private int selectedIndex;
    private String selectName;

    public StickerPagerAdapter(List<StickerGroup> groups, int selectedIndex, StickerSelectListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is the PageView itself, which instantiateItem adds to the container.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        PageView pageView = new PageView(context, position);
        container.addView(pageView);
        pageViews.add(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageView pageView = (PageView) object;
        pageViews.remove(pageView);
        container.removeView(pageView);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /**
     * 因为PageView实现了View，所以，在notifyDataSetChanged的时候，View已经存在，所以PagerAdapter会认为View没有更新
     * 这个时候需要我们手动地调用这个方法，返回POSITION_NONE，强制view全部重新添加
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public void resetPageLogs() {
        for (PageView pageView : pageViews) {
            pageView.clearLogs();
        }
    }

    /**
     * Logs the visible stickers of the live page whose category matches the group at index,
     * ignoring case. Nothing happens if that page isn't live. A bad index or a null category is
     * caught and only logged.
     */
    public void logPageStickers(int index) {
        try {
            StickerGroup group = groups.get(index);
            for (PageView pageView : pageViews) {
                if (group.category.equalsIgnoreCase(pageView.getCategory())) {
                    pageView.logVisibleStickers();
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("StickerPagerAdapter", "sendGaEvent: " + e.getMessage());
        }
    }

    /**
     * The name is also stored so that pages created later start with it in the PageView
     * constructor.
     */
    public void setSelectName(String name) {
        selectName = name;

        Log.e("StickerPagerAdapter", "setSelectName: " + name);

        for (PageView pageView : pageViews) {
            pageView.applySelectName(selectName);
        }
    }

    public void refreshPages() {
        for (PageView pageView : pageViews) {
            pageView.refreshStickers();
        }
    }

    public void onStickerDownload(StickerDownloadEvent event) {
        for (PageView view : pageViews) {
            view.onStickerDownload(event);
        }
    }

    public void onThumbnailDownload(ThumbnailDownloadEvent event) {
        for (PageView view : pageViews) {
            view.onThumbnailDownload(event);
        }
    }

    class PageView extends FrameLayout {
        private RecyclerView recyclerView;
        private GroupStickerAdapter adapter;
        private String category;

        private List<Sticker> stickers = new ArrayList<>();
        private List<String> loggedNames = new ArrayList<>();

        public PageView(Context context, int position) {
            super(context);

            // The page keeps the group's own sticker list and category, and logVisibleStickers
            // indexes this list with grid positions.
            stickers = groups.get(position).stickers;
            category = groups.get(position).category;

            GroupStickerAdapter adapter = new GroupStickerAdapter(
                    groups.get(position).stickers,
                    selectedIndex,
                    context);

            // Only STICKER events are handled. The position is checked against the adapter's list,
            // and a null sticker is dropped before the listener sees it.
            adapter.setItemActionListener(new ItemTypeListener() {
                @Override
                public void onItemType(int position, ItemType type) {
                    switch (type) {
                        case STICKER:
                            Sticker sticker = null;
                            if (position < adapter.getStickers().size() && position >= 0)
                                sticker = adapter.getStickers().get(position);
                            if (sticker == null)
                                return;

                            if (listener != null)
                                listener.onStickerSelected(sticker);
                    }
                }
            });

            RecyclerView recyclerView = new PagerAwareRecyclerView(context);

            recyclerView.setId(position);
            recyclerView.setAdapter(adapter);
            adapter.setSelectedName(selectName);
            // Every scroll state change, including the end of a fling, logs what is visible;
            // onScrolled adds nothing.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    logVisibleStickers();
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            this.adapter = adapter;

            // GridLayoutManager extends LinearLayoutManager, which the cast in logVisibleStickers
            // relies on.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
            addView(recyclerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            this.recyclerView = recyclerView;
        }

        public String getCategory() {
            return category;
        }

        public void logVisibleStickers() {
            if (recyclerView == null)
                return;

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            LinearLayoutManager layoutManager = null;

            if (manager == null)
                return;

            layoutManager = (LinearLayoutManager) manager;

            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();

            // At least two positions must be visible, and neither may be -1 (no items laid out).
            if (firstPos == -1 || lastPos == -1 || firstPos >= lastPos)
                return;

            for (int i = firstPos; i <= lastPos; i++) {
                // Positions beyond the page's sticker list are skipped.
                if (stickers != null && stickers.size() > i && i >= 0) {
                    try {
                        Sticker sticker = stickers.get(i);
                        boolean isFrame = ConfigManager.getInstance().isFrameCategory(sticker.group);
                        // Frame groups take their state from the "frame" categories and all other
                        // groups from "sticker".
                        int state = ConfigManager.getInstance().getCategoryState("sticker", sticker.group);
                        if (isFrame)
                            state = ConfigManager.getInstance().getCategoryState("frame", sticker.group);

                        String name = stickers.get(i).name;

                        // loggedNames makes each sticker name log once per page, until clearLogs
                        // or resetPageLogs empties it. The event label joins the group, name and
                        // state with underscores between a fixed prefix and suffix.
                        if (name != null && loggedNames != null && !loggedNames.contains(name)) {
                            EventTracker.logTypedEvent("资源使用情况",
                                    "logokita_贴纸_" + sticker.group + "_" + sticker.name + "_" + state + "_展示", "1.3");
                            loggedNames.add(name);
                        }

                    } catch (Exception e) {
                        // A failing sticker, such as one with a null group, is printed and the
                        // loop goes on.
                        e.printStackTrace();
                    }
                }
            }
        }

        public void clearLogs() {
            if (loggedNames != null)
                loggedNames.clear();
        }

        public void applySelectName(String name) {
            if (adapter != null) {
                adapter.setSelectedName(name);
                adapter.notifyDataSetChanged();
            }
        }

        public void refreshStickers() {
            if (adapter != null && recyclerView != null) {
                // Scrolls to whatever index the page's adapter reports as selected.
                recyclerView.scrollToPosition(adapter.getSelectedIndex());
            }
        }

        /**
         * Every live page gets every sticker download event, and the config belongs to one sticker
         * that may not be on this page.
         */
        public void onStickerDownload(StickerDownloadEvent event) {
            StickerConfig config = (StickerConfig) event.target;
            Log.e("TAG", "onReceiveDownloadEvent: " + config.filename + " " + config.downloadState);

            if (adapter != null) {
                if (config.downloadState == DownloadState.SUCCESS) {
                    File file = new File(ResManager.getInstance().getStickerFile(config.owner.name).getPath());
                    // A success whose file is missing on disk returns without refreshing the item.
                    if (!file.exists()) {
                        Log.e("TAG", "onReceiveDownloadEvent: " + config.filename);
                        return;
                    }

                    // downloaded is set on the shared config by the first page whose adapter holds
                    // it as the clicked name. Later pages and repeated events then return here, so
                    // the sticker is selected only once.
                    if (config.downloaded) {
                        return;
                    }

                    // Only the sticker the user tapped is selected after its download; other
                    // stickers just get their item refreshed below.
                    if (config.filename.equals(adapter.getClickedName())) {
                        config.downloaded = true;

                        Sticker sticker = config.owner;
                        if (listener != null)
                            listener.onStickerSelected(sticker);

                        adapter.setSelectedName(sticker.name);
                    }
                } else if (config.downloadState == DownloadState.FAIL) {
                    // A failure shows a toast only when the network is unavailable.
                    if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext))
                        ToastUtils.show("Network Error");
                }
                // The item is refreshed with payload 0; indexOfSticker gives -1 when the sticker
                // is not on this page.
                int position = indexOfSticker(config.filename);
                adapter.notifyItemChanged(position, Integer.valueOf(0));
            }
        }

        public void onThumbnailDownload(ThumbnailDownloadEvent event) {
            ThumbnailDownloadConfig config = (ThumbnailDownloadConfig) event.target;
            // Only type 1, the sticker thumbnail type that StickerAdapter3 requests, triggers a
            // refresh, with payload 1. Other types, such as the type 5 group thumbnails, are
            // ignored.
            if (config.type == 1) {
                if (adapter != null && config.filename != null) {
                    int position = indexOfSticker(config.filename);
                    adapter.notifyItemChanged(position, Integer.valueOf(1));
                }
            }
        }

        /**
         * Returns the first index in the adapter's list whose name equals name, or -1.
         */
        private int indexOfSticker(String name) {
            if (name == null || adapter == null)
                return -1;
            List<Sticker> stickers = adapter.getStickers();
            if (stickers == null)
                return -1;

            for (Sticker sticker : stickers) {
                if (name.equals(sticker.name)) {
                    return stickers.indexOf(sticker);
                }
            }

            return -1;
        }
    }

    /**
     * Receives the chosen sticker both on a tap and from onStickerDownload once the tapped
     * sticker's file is ready.
     */
    public interface StickerSelectListener {
        public void onStickerSelected(Sticker sticker);
    }
}
