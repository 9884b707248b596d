/*
 * Pages through the background groups with a ViewPager, one page per group. Each page is a
 * FrameLayout holding a seven-column grid of that group's backgrounds through a BackgroundAdapter.
 * Pages are tracked in a list from instantiateItem until destroyItem, so category and keyword
 * changes, refreshes and download events reach only the pages that currently exist.
 * selectedCategory and selectedKeyword are exclusive filters, since setting one clears the other,
 * and a newly created page applies whichever is set. A grid pick, or a finished download of the
 * background the user clicked, is reported through OnBackgroundSelectListener.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.BackgroundGroup;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.entity.BgConfig;
import com.velnoza.logomaker.bean.event.BgDownloadEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.view.PagerAwareRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPagerAdapter extends PagerAdapter {

    private List<BackgroundGroup> groups;
    private OnBackgroundSelectListener selectionListener;
    private String selectedCategory;
    private String selectedKeyword;
    /**
     * Holds only pages that currently exist, in creation order rather than by position.
     */
    private ArrayList<BackgroundPage> pages = new ArrayList<BackgroundPage>();

    public BackgroundPagerAdapter(List<BackgroundGroup> groups, OnBackgroundSelectListener listener) {
        this.groups = groups;
        selectionListener = listener;
    }


    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // The page reads the current category or keyword filter while it is being built.
        BackgroundPage scrollPage = new BackgroundPage(context, position);
        container.addView(scrollPage);
        pages.add(scrollPage);
        return scrollPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BackgroundPage view = (BackgroundPage) object;
        // Removing the page from the list keeps later broadcasts from reaching views the pager has
        // dropped.
        pages.remove(view);
        container.removeView(view);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Clears any keyword filter and re-highlights by category on every live page.
     */
    public void selectCategory(String category) {
        this.selectedCategory = category;
        selectedKeyword = null;
        for (BackgroundPage page: pages) {
            page.applyCategory(category);
        }
    }

    /**
     * Clears any category filter and re-highlights by name on every live page.
     */
    public void filterByKeyword(String keyword) {
        selectedKeyword = keyword;
        selectedCategory = null;
        for (BackgroundPage page: pages) {
            page.applyKeyword(keyword);
        }
    }

    /**
     * Rebinds every row of every live page, skipping pages whose grid has no adapter.
     */
    public void refreshAll() {
        for (BackgroundPage page: pages) {
            if(page.recyclerView.getAdapter() != null) {
                page.recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Scrolls each live page to the index its adapter reports as selected; the selection itself is
     * not changed.
     */
    public void reselectCategory() {
        for (BackgroundPage page: pages) {
            page.refreshSelection();
        }
    }

    /**
     * Passes the event to every live page, and each page decides whether it concerns one of its
     * items.
     */
    public void onBackgroundDownload(BgDownloadEvent event) {
        for (BackgroundPage page: pages) {
            page.onBackgroundDownload(event);
        }
    }

    public void onThumbnailDownload(ThumbnailDownloadEvent event) {
        for (BackgroundPage page: pages) {
            page.onThumbnailDownload(event);
        }
    }


    // Pages are always recreated when the data set changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match a view to
        // its item.
        return view == object;
    }

    class BackgroundPage extends FrameLayout {

        private RecyclerView recyclerView;
        private BackgroundAdapter adapter;

        public BackgroundPage(Context context, final int position) {
            super(context);
            final BackgroundAdapter adapter
                    = new BackgroundAdapter(groups.get(position).backgrounds, context);
            adapter.setListener(new ItemTypeListener() {

                @Override
                public void onItemType(int index, ItemType type) {
                    // Only BACKGROUND clicks are handled; any other item type is ignored.
                    switch (type) {
                        case BACKGROUND:
                        {
                            BackgroundBean bean = null;
                            // An index outside the list, or a null entry, is dropped without
                            // reaching the listener.
                            if (index < adapter.getBackgrounds().size() && index >= 0) {
                                bean = adapter.getBackgrounds().get(index);
                            }
                            if (bean == null) {
                                return;
                            }
                            if (selectionListener != null) {
                                selectionListener.onBackgroundSelected(bean);
                            }
                            break;
                        }
                    }
                }
            });
            RecyclerView recyclerView = new PagerAwareRecyclerView(context);
            // The grid's view id is set to the page position, so each page's grid has a different
            // id.
            recyclerView.setId(position);
            recyclerView.setAdapter(adapter);
            // A non-empty category takes precedence; otherwise the keyword, which may be null, is
            // passed as the selected name.
            if (!TextUtils.isEmpty(selectedCategory)) {
                adapter.selectColor(selectedCategory);
            } else {
                adapter.setSelectedName(selectedKeyword);
            }
            this.adapter = adapter;
            GridLayoutManager lm = new GridLayoutManager(context, 7);
            recyclerView.setLayoutManager(lm);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                private int scrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.recyclerView = recyclerView;
        }

        public void applyCategory(String category) {
            if (adapter != null) {
                adapter.selectColor(category);
                adapter.notifyDataSetChanged();
            }
        }

        public void applyKeyword(String keyword) {
            if (adapter != null) {
                adapter.setSelectedName(keyword);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Does nothing until both the adapter and the grid exist.
         */
        public void refreshSelection() {
            if (adapter != null && recyclerView != null) {
                recyclerView.scrollToPosition(adapter.getSelectedIndex());
            }
        }

        /**
         * Handles a full background download; event.target is cast to BgConfig. Early returns skip
         * the redraw at the end, while the other paths redraw the row whose name equals
         * target.filename.
         */
        public void onBackgroundDownload(BgDownloadEvent event) {
            BgConfig target = (BgConfig) event.target;
            Log.e("TAG", "onReceiveDownloadEvent: " + target.filename + " " + target.downloadState);
            if (adapter == null) {
                return;
            }
            if (target.downloadState == DownloadState.SUCCESS) {
                // The file checked is the one named after the owning background, so a SUCCESS with
                // no file on disk is ignored.
                File bgFile = new File(ResManager.getInstance().getBgFile(target.owner.name).getPath());
                if (!bgFile.exists()) {
                    Log.e("TAG", "onReceiveDownloadEvent: " + target.filename );
                    return;
                }
                // Every live page receives the same event object, so setting downloaded on the
                // shared target lets at most one page report this download.
                if (target.downloaded) {
                    return;
                }
                // Only the background the user clicked is auto-selected once it arrives; other
                // finished downloads just redraw their row.
                if (target.filename.equals(adapter.getClickedName())) {
                    target.downloaded = true;
                    BackgroundBean bgBean = target.owner;
                    if (selectionListener != null) {
                        selectionListener.onBackgroundSelected(bgBean);
                    }
                    adapter.indexOfName(bgBean.name);
                }
            } else if (target.downloadState == DownloadState.FAIL) {
                // A failure shows a toast only when the device has no connection.
                if (!NetworkUtils.isConnected(MyApplication.appContext)) {
                    ToastUtils.show("Network Error");
                }
            }
            int index = indexOfBackground(target.filename);
            // Payload 0 marks a background download, and onThumbnailDownload uses payload 1 for
            // thumbnails.
            adapter.notifyItemChanged(index, 0);
        }

        public void onThumbnailDownload(ThumbnailDownloadEvent event) {
            ThumbnailDownloadConfig target = (ThumbnailDownloadConfig) event.target;
            // Only thumbnail types 3 and 5 get past this check, and only type 3 is handled here.
            // Type 5 is the type BackgroundGroupAdapter uses for group icons.
            if (target.type != 3 && target.type != 5) {
                return;
            }
            if (target.type == 3) {
                if (adapter == null) {
                    return;
                }
                if (target.filename != null) {
                    int index = indexOfBackground(target.filename);
                    adapter.notifyItemChanged(index, 1);
                }
            }
        }

        /**
         * Linear search by background name that returns the first match. It returns -1 for a null
         * name, a missing adapter or list, or no match.
         */
        private int indexOfBackground(String filename) {
            if (filename == null) {
                return -1;
            }

            if (adapter == null) {
                return -1;
            }
            List<BackgroundBean> backgrounds = adapter.getBackgrounds();
            if (backgrounds == null) {
                return -1;
            }
            for (BackgroundBean b : backgrounds) {
                if (filename.equals(b.name)) {
                    return backgrounds.indexOf(b);
                }
            }
            return -1;
        }
    }


    /**
     * Receives the background chosen by a grid click or by a finished download of the clicked
     * item.
     */
    public interface OnBackgroundSelectListener {
        public void onBackgroundSelected(BackgroundBean backgroundBean);
    }
}
