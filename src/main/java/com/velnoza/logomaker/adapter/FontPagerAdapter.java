/*
 * Backs a ViewPager with one page per font group, each page a four-column grid of that group's
 * fonts. The adapter keeps a list of the pages currently attached. It forwards selection changes,
 * scroll-to-selection requests, and font or thumbnail download events to every page in that list.
 * The selected font name is also stored in the adapter, so pages created later start with the same
 * highlight. A tap on a font, and a finished download of the font the user last tapped, both end
 * in OnFontSelectedListener.onFontSelected.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.FontGroup;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.event.FontDownloadEvent;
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

public class FontPagerAdapter extends PagerAdapter {

    /**
     * Holds only the pages between instantiateItem and destroyItem, so each broadcast below
     * reaches live pages only.
     */
    private ArrayList<FontPageView> pageViews = new ArrayList<>();
    private List<FontGroup> fontGroups;
    private OnFontSelectedListener listener;
    /**
     * Last name given to setSelectedName, read by each new FontPageView's constructor; null until
     * first set.
     */
    private String selectedName;

    public FontPagerAdapter(List<FontGroup> fontGroups, OnFontSelectedListener listener) {
        this.fontGroups = fontGroups;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fontGroups.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // changed group list never keeps an old grid.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // The page view itself serves as the key object, which is why isViewFromObject compares by
        // identity.
        FontPageView pageView = new FontPageView(context, position);
        container.addView(pageView);
        pageViews.add(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FontPageView pageView = (FontPageView) object;
        // Removing the page here stops later broadcasts from reaching a page the pager has
        // dropped.
        pageViews.remove(pageView);
        container.removeView(pageView);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

    }

    /**
     * Stores the name for pages built later and pushes it to each existing page, which rebinds its
     * whole grid.
     */
    public void setSelectedName(String fontName) {
        selectedName = fontName;
        Log.e("FontPagerAdapter", "setSelectName: " + selectedName);
        for (FontPageView view : pageViews) {
            view.applySelectedName(fontName);
        }
    }

    /**
     * Each page scrolls its grid to the index its FontAdapter reports as selected.
     */
    public void refreshPages() {
        for (FontPageView pageView : pageViews) {
            pageView.refresh();
        }
    }

    public void onFontDownloaded(FontDownloadEvent event) {
        for (FontPageView pageView : pageViews) {
            pageView.onFontDownloaded(event);
        }
    }

    public void onThumbnailDownloaded(ThumbnailDownloadEvent event) {
        for (FontPageView pageView : pageViews) {
            pageView.onThumbnailDownloaded(event);
        }
    }

    public interface OnFontSelectedListener {
        void onFontSelected(Font font);
    }

    class FontPageView extends FrameLayout {

        private RecyclerView recyclerView;
        private FontAdapter fontAdapter;

        public FontPageView(Context context, int position) {
            super(context);

            FontAdapter adapter = new FontAdapter(fontGroups.get(position).fonts, context);

            adapter.setListener(new ItemTypeListener() {
                @Override
                public void onItemType(int position, ItemType type) {
                    switch (type) {
                        case FONT :

                            Font font = null;
                            // A position outside the font list leaves font null, so the tap is
                            // ignored instead of throwing.
                            if(position < adapter.getFonts().size() && position >= 0){
                                font = adapter.getFonts().get(position);
                            }

                            if (font == null) {
                                return;
                            }
                            if (listener != null) {
                                listener.onFontSelected(font);
                            }
                            break;
                    }
                }
            });

            PagerAwareRecyclerView recyclerView = new PagerAwareRecyclerView(context);
            // The grid's id equals its page index, so sibling pages never share an id.
            recyclerView.setId(position);
            recyclerView.setAdapter(adapter);
            // Seeds the new grid with the adapter-wide selection, which keeps late-built pages in
            // step with setSelectedName.
            adapter.setSelectedFontName(selectedName);
            this.fontAdapter = adapter;
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.recyclerView = recyclerView;
        }

        public void applySelectedName(String fontName) {
            if(fontAdapter != null) {
                fontAdapter.setSelectedFontName(fontName);
                fontAdapter.notifyDataSetChanged();
            }
        }

        public void refresh() {
            if(fontAdapter != null && recyclerView != null) {
                recyclerView.scrollToPosition(fontAdapter.getSelectedIndex());
            }
        }

        /**
         * Rebinds the cell of the font named by the event and may select it; the event target must
         * be a Font.
         */
        public void onFontDownloaded(FontDownloadEvent event) {
            Font font = (Font) event.target;
            if(fontAdapter != null) {
                // Can be -1 when the event's font is not in this page's list, since indexOf goes
                // by Font equality.
                int index = fontAdapter.getFonts().indexOf(font);
                if(font.downloadState == DownloadState.SUCCESS) {
                    File file = new File(ResManager.getInstance().getFontFile(font.fontName).getPath());
                    if(file.exists()) {
                        // A font already marked downloaded was handled by an earlier event, so
                        // this one returns without a rebind.
                        if(font.downloaded) {
                            return;
                        }
                        String clickedFontName = font.fontName;

                        // Only the font the user last tapped is auto-selected once its file
                        // exists; other finished downloads just refresh their cell.
                        if(clickedFontName.equals(fontAdapter.getClickedFontName())) {
                            font.downloaded = true;
                            fontAdapter.setSelectedFontName(clickedFontName);
                            if(listener != null) {
                                listener.onFontSelected(font);
                            }
                        }
                    }else{
                        // SUCCESS with no file on disk returns here and leaves the cell as it was.
                        Log.e("TAG", "onReceiveDownloadEvent: " + font.fontName);
                        return;
                    }
                }else if(font.downloadState == DownloadState.FAIL) {
                    // A failure shows a toast only when the device is offline; in both cases the
                    // cell is rebound below.
                    if(!NetworkUtils.isConnected(MyApplication.appContext)) {
                        ToastUtils.show("Network Error");
                    }
                }
                fontAdapter.notifyItemChanged(index);
            }
        }

        public void onThumbnailDownloaded(ThumbnailDownloadEvent event) {
            ThumbnailDownloadConfig downloadConfig = (ThumbnailDownloadConfig) event.target;
            // Only thumbnail configs of type 6 or 7 concern font cells; every other type is
            // ignored.
            if(downloadConfig.type != 7
                    && downloadConfig.type != 6) {
                return;
            }
            if(fontAdapter != null && downloadConfig.filename != null) {
                int index = indexOfFont(downloadConfig.filename);
                // Payload 1 asks the FontAdapter for a partial rebind of that cell rather than a
                // full one.
                fontAdapter.notifyItemChanged(index, 1);
            }
        }

        /**
         * Returns the first font whose name is a prefix of the file name. For example, fonts
         * [Arial, Roboto] with "Roboto_1.webp" give 1. Returns -1 when nothing matches or the data
         * is missing.
         */
        private int indexOfFont(String path) {
            Log.e("FontPagerAdapter", "getIndex: " + path);
            if(path == null || fontAdapter == null) {
                return -1;
            }
            List<Font> fonts = fontAdapter.getFonts();
            if(fonts == null) {
                return -1;
            }
            for(Font font : fonts) {
                if(path.startsWith(font.fontName)) {
                    return fonts.indexOf(font);
                }
            }
            return -1;
        }
    }
}
