/*
 * Shows a grid of logo names as square cells, each showing a cached thumbnail, or a placeholder
 * while that thumbnail is still downloading. setNames swaps in the list and refreshes the whole
 * grid. Binding stores the position as the cell's tag. The holder's click handler reads that tag
 * back, checks it against the current list and passes the index to the listener.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    private boolean hasResults = false;
    private Context context;
    private OnResultClickListener listener;

    /**
     * Shared by the adapter and every holder. setNames replaces this reference instead of copying
     * the list, so later changes the caller makes to that list show up here.
     */
    private List<String> names = new ArrayList<>();

    public SearchResultAdapter(Context context, OnResultClickListener listener) {
        this.context = context;
        this.listener = listener;
        clearNames();
    }

    private void clearNames() {
        this.names.clear();
    }


    /**
     * A null argument keeps the current list but still triggers a full refresh.
     */
    public void setNames(List<String> names) {
        if (names != null) {
            this.names = names;
        }
        notifyDataSetChanged();
    }

    public List<String> getNames() {
        return names;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultViewHolder) {
            // The holder's click handler reads this tag to find its item. So it must be set on
            // every bind, including when a recycled view moves to another position.
            holder.itemView.setTag(position);
            ((SearchResultViewHolder) holder).bind(position);
        }
    }


    @Override
    public int getItemCount() {
        if (this.names == null) {
            return 0;
        }
        return this.names.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, which lets onCreateViewHolder inflate
        // it directly.
        return R.layout.item_search_result;
    }


    public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView lockView;
        private ImageView image;
        private ImageView defaultImage;
        private TextView nameView;
        private String name;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            lockView = itemView.findViewById(R.id.lock);
            image = itemView.findViewById(R.id.iv_image);
            defaultImage = itemView.findViewById(R.id.iv_default);
            nameView = itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each cell is a square of half the screen width less 10dp. If dpToPx(10f) returns 30
            // on a 1080-pixel-wide screen, both sides are 540 − 30 = 510 pixels.
            layoutParams.width = (int) ((ScreenUtil.getScreenWidth() / 2f) - ScreenUtil.dpToPx(10f));
            layoutParams.height = (int) ((ScreenUtil.getScreenWidth() / 2f) - ScreenUtil.dpToPx(10f));
            itemView.setLayoutParams(layoutParams);
        }


        public void bind(int position) {
            if (names != null && position < names.size()) {
                this.name = names.get(position);
            }

            if (name == null) {
                return;
            }
            lockView.setVisibility(View.GONE);
            String jsonName = "logo" + name + ".json";
            // The item name sets the thumbnail file name; for example, abc gives
            // logo_thumbnail_abc.webp. That one name keys both the download state lookup and the
            // cache file.
            String thumbnailName = "logo_thumbnail_" + name + ".webp";
            ListcoverDownloadConfig config = new ListcoverDownloadConfig();
            config.filename = thumbnailName;
            // Until the state reads SUCCESS, each bind requests the download again and shows the
            // default image. Once it reads SUCCESS, Picasso loads the cached file from disk.
            if (ResManager.getInstance().getThumbnailLogoState(thumbnailName) != DownloadState.SUCCESS) {
                ResManager.getInstance().downloadListcover(config);
                image.setVisibility(View.INVISIBLE);
                defaultImage.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.VISIBLE);
                defaultImage.setVisibility(View.INVISIBLE);
                File file = ResManager.getInstance().getCacheFile(config.filename);
                Picasso.get().load("file://" + file.getPath()).into(image);
            }
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder. It is checked again here
            // because the list may have been replaced since the cell was bound.
            int pos = (int) v.getTag();
            if (names == null || pos < 0 || pos >= names.size()) {
                return;
            }

            // Null entries are ignored, so the listener only hears about positions that hold a
            // name.
            String data = names.get(pos);
            if (data == null) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(pos);
            }
        }
    }


    @Override
    public void onClick(View v) {

    }


    public interface OnResultClickListener {
        void onItemClick(int position);
    }

}
