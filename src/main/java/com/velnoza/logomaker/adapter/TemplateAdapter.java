/*
 * Shows template thumbnails in a list of item_template cells, one per name handed to setNames.
 * Each bind asks ResManager for the cover's download state. A missing cover is requested and a
 * placeholder is shown, while a downloaded cover is loaded from the cache with Picasso. Taps
 * report the cell's position, read from the tag set at bind time, to OnTemplateClickListener.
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<String> names = new ArrayList<>();
    private OnTemplateClickListener listener;
    private Context context;

    public TemplateAdapter(Context context, OnTemplateClickListener listener) {
        this.context = context;
        this.listener = listener;
        clearNames();
    }

    public interface OnTemplateClickListener {
        void onTemplateClicked(int position);
    }

    private void clearNames() {
        names.clear();
    }

    /**
     * A null list keeps the current names but still rebinds; a non-null list is held by reference,
     * not copied.
     */
    public void setNames(List<String> names) {
        if(names != null) {
            this.names = names;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TemplateViewHolder) {
            TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
            // The position tag is read back by TemplateViewHolder.onClick.
            holder.itemView.setTag(position);
            templateViewHolder.bind(position);
        }

    }

    @Override
    public int getItemCount() {
        if(names == null) {
            return 0;
        }
        return names.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses one layout, and its id doubles as the view type.
        return R.layout.item_template;
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView lockIcon;
        private ImageView thumbnailView;
        private ImageView defaultIcon;
        private TextView nameView;
        private String fileName;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            lockIcon = itemView.findViewById(R.id.lock);
            thumbnailView = itemView.findViewById(R.id.iv_image);
            defaultIcon = itemView.findViewById(R.id.iv_default);
            nameView = itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // When position is past the end of the list, fileName keeps the value from an earlier
            // bind.
            if(names != null && position < names.size()) {
                fileName = names.get(position);
            }
            if(fileName == null) {
                return;
            }
            lockIcon.setVisibility(View.GONE);
            String jsonName = "logo" + fileName +".json";
            // Example: name "7" gives "logo_thumbnail_7.webp".
            String coverName = "logo_thumbnail_" + fileName +".webp";

            ListcoverDownloadConfig downloadConfig = new ListcoverDownloadConfig();
            downloadConfig.filename = coverName;

            DownloadState downloadState = ResManager.getInstance().getThumbnailLogoState(coverName);

            // Any state other than SUCCESS requests the cover again on each bind and shows the
            // default icon instead.
            if(downloadState != DownloadState.SUCCESS) {
                ResManager.getInstance().downloadListcover(downloadConfig);
                thumbnailView.setVisibility(View.INVISIBLE);
                defaultIcon.setVisibility(View.VISIBLE);
                return;
            }

            thumbnailView.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.INVISIBLE);
            File file = ResManager.getInstance().getCacheFile(downloadConfig.filename);
            Picasso.get().load("file://" + file.getPath()).into(thumbnailView);

        }

        @Override
        public void onClick(View view) {
            // Depends on the Integer tag set in onBindViewHolder; the bounds check below drops
            // stale or invalid positions.
            int position = (int) view.getTag();
            if(names == null || position < 0 || position >= names.size()) {
                return;
            }
            String name = names.get(position);
            if(name == null) {
                return;
            }
            if(listener != null) {
                listener.onTemplateClicked(position);
            }
        }
    }
}
