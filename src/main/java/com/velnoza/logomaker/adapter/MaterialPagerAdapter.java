/*
 * Shows each MaterialGroup as one ViewPager page, with the group's materials laid out in a
 * seven-column grid. Pages register in pageViews when instantiated and leave it when destroyed, so
 * selection changes, refresh and download events reach only pages that are currently live. The
 * adapter keeps the last selection name so that pages created later start with the same selection.
 * A tap on a material, or a finished download of the material the user clicked, is passed to the
 * OnMaterialSelectListener.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.MaterialGroup;
import com.velnoza.logomaker.bean.entity.MaterailConfig;
import com.velnoza.logomaker.bean.event.MaterailDownloadEvent;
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

public class MaterialPagerAdapter extends PagerAdapter {
    /**
     * Live pages only: added in instantiateItem and removed in destroyItem, so the broadcast
     * methods below skip pages the pager has discarded.
     */
    private ArrayList<MaterialPageView> pageViews = new ArrayList<>();
    private List<MaterialGroup> groups;
    /**
     * At most one of selectedName and selectName is non-null after either setter runs, because
     * each setter clears the other; a new page checks selectedName first.
     */
    private String selectedName;
    private OnMaterialSelectListener listener;
    private String selectName;

    public MaterialPagerAdapter(List<MaterialGroup> groups, OnMaterialSelectListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // groups must be non-null; page position indexes straight into it, one page per group.
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Context context = container.getContext();
        MaterialPageView view = new MaterialPageView(context, position);
        container.addView(view);
        // Registering here lets setSelectedName, setSelectName, refresh and the download events
        // reach this page while it is attached.
        pageViews.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MaterialPageView view = (MaterialPageView) object;
        // Removing the page stops later broadcasts from touching a view the pager no longer shows.
        pageViews.remove(view);
        container.removeView(view);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is also its own key object, returned by instantiateItem.
        return view == object;
    }

    /**
     * Applies the name through the page adapters' selectColor path and clears selectName, so pages
     * built later use this name as well.
     */
    public void setSelectedName(String name) {
        this.selectedName = name;
        this.selectName = null;
        for (MaterialPageView pageView : pageViews) {
            pageView.applySelectedName(name);
        }
    }

    /**
     * Applies the name through the page adapters' setSelectedName path and clears selectedName, so
     * a new page falls to the else branch of its constructor.
     */
    public void setSelectName(String name) {
        this.selectName = name;
        this.selectedName = null;
        Log.e("MaterialPagerAdapter", "setSelectName: " + name);
        for (MaterialPageView pageView : pageViews) {
            pageView.applySelectName(name);
        }
    }

    /**
     * Scrolls every live page to that page's selected item.
     */
    public void refresh() {
        for (MaterialPageView pageView : pageViews) {
            pageView.updateData();
        }
    }

    public void onMaterailDownloadEvent(MaterailDownloadEvent event) {
        for (MaterialPageView pageView : pageViews) {
            pageView.onMaterailDownloadEvent(event);
        }
    }

    public void onThumbnailDownloadEvent(ThumbnailDownloadEvent event) {
        for (MaterialPageView pageView : pageViews) {
            pageView.onThumbnailDownloadEvent(event);
        }
    }

    // Every page is rebuilt when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }


    /**
     * One pager page: a grid of one group's materials, with its own TextColorAdapter that receives
     * selection and download updates.
     */
    class MaterialPageView extends FrameLayout {

        private RecyclerView recyclerView;
        private TextColorAdapter adapter;

        public MaterialPageView(Context context, final int index) {
            super(context);
            // index is the pager position, so it selects the group and is also used as the
            // RecyclerView id.
            List<Materail> materials = groups.get(index).materails;
            final TextColorAdapter textAdapter = new TextColorAdapter(materials);
            textAdapter.setListener(new ItemTypeListener() {
                @Override
                public void onItemType(int position, ItemType type) {
                    switch (type) {
                        case TEXT_MATERAIL: {
                            Materail materail = null;
                            // The bounds check drops taps whose position no longer fits the
                            // adapter's list, so no selection is sent for them.
                            if (position < textAdapter.getMaterials().size() && position >= 0) {
                                materail = textAdapter.getMaterials().get(position);
                            }
                            if (materail == null) return;
                            if (listener != null) {
                                listener.onMaterailSelected(materail);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }, context);
            PagerAwareRecyclerView recyclerView = new PagerAwareRecyclerView(context);
            recyclerView.setId(index);
            recyclerView.setAdapter(textAdapter);
            // selectedName wins when it is non-empty; otherwise selectName, possibly null, is
            // handed to the adapter.
            if (!TextUtils.isEmpty(selectedName)) {
                textAdapter.selectColor(selectedName);
            } else {
                textAdapter.setSelectedName(selectName);
            }
            this.adapter = textAdapter;
            recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
            addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.recyclerView = recyclerView;
        }

        /**
         * Called for each live page by setSelectedName, and redraws the whole grid afterwards.
         */
        public void applySelectedName(String name) {
            if (adapter != null) {
                adapter.selectColor(name);
                adapter.notifyDataSetChanged();
            }
        }

        public void applySelectName(String name) {
            if (adapter != null) {
                adapter.setSelectedName(name);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Scrolls to the adapter's selected index without changing any data.
         */
        public void updateData() {
            if (adapter != null && recyclerView != null) {
                recyclerView.scrollToPosition(adapter.getSelectedIndex());
            }
        }


        public void onMaterailDownloadEvent(MaterailDownloadEvent event) {
            // The cast requires event.target to be a MaterailConfig.
            MaterailConfig downloadConfig = (MaterailConfig) event.target;
            Log.e("TAG", "onReceiveDownloadEvent: " + downloadConfig.filename + " " + downloadConfig.downloadState);
            if (adapter != null) {
                if (downloadConfig.downloadState == DownloadState.SUCCESS) {
                    // The file checked is the owner material's file from ResManager, looked up by
                    // owner name rather than by downloadConfig.filename.
                    File file = new File(ResManager.getInstance().getMaterialFile(downloadConfig.owner.name).getPath());
                    if (!file.exists()) {
                        Log.e("TAG", "onReceiveDownloadEvent: " + downloadConfig.filename);
                        // Returning here skips the cell refresh at the end of the method.
                        return;
                    } else {
                        // The downloaded flag makes a repeated SUCCESS event for the same config
                        // return early, so the listener fires at most once for it.
                        if (downloadConfig.downloaded) return;
                        // Auto-select happens only when the finished file is the one the user last
                        // clicked; other finished downloads just refresh their cell below.
                        if (downloadConfig.filename.equals(adapter.getClickedName())) {
                            downloadConfig.downloaded = true;
                            Materail owner = downloadConfig.owner;
                            if (listener != null) {
                                listener.onMaterailSelected(owner);
                            }
                            adapter.setSelectedName(owner.name);
                        }
                    }
                } else if (downloadConfig.downloadState == DownloadState.FAIL) {
                    // A failure shows a toast only when no network is available; other failures
                    // only refresh the cell.
                    if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
                        ToastUtils.show("Network Error");
                    }
                }
                // Reached for FAIL, for other states, and for a SUCCESS that is neither missing
                // nor already marked downloaded; payload 0 requests a partial rebind of that cell.
                int index = findMaterailIndex(downloadConfig.filename);
                adapter.notifyItemChanged(index, 0);
            }
        }

        public void onThumbnailDownloadEvent(ThumbnailDownloadEvent event) {
            ThumbnailDownloadConfig downloadConfig = (ThumbnailDownloadConfig) event.target;
            // Only thumbnail configs whose type is 4 are handled by these pages.
            if (downloadConfig.type != 4) return;
            if (adapter != null) {
                if (downloadConfig.filename == null) return;
                int index = findMaterailIndex(downloadConfig.filename);
                // Payload 1 marks a thumbnail update, as opposed to payload 0 used for material
                // downloads.
                adapter.notifyItemChanged(index, 1);

            }
        }

        /**
         * Returns the index of the first material whose name equals the given name, or -1 for a
         * null name, a missing adapter, a null list or no match.
         */
        private int findMaterailIndex(String name) {
            if (name == null || adapter == null) return -1;
            List<Materail> materails = adapter.getMaterials();
            if (materails == null) return -1;
            for (Materail materail : materails) {
                if (name.equals(materail.name)) {
                    return materails.indexOf(materail);
                }
            }
            return -1;
        }
    }


    /**
     * Receives the material chosen by a tap, or by the end of a download the user clicked.
     */
    public interface OnMaterialSelectListener {
        void onMaterailSelected(Materail materail);
    }

}
