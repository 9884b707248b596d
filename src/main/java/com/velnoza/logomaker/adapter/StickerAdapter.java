/*
 * Shows sticker thumbnails in a grid, each cell one sixth of the screen wide, inflated from the
 * layout id that getItemViewType returns. A full bind finds a thumbnail in bundled assets, in a
 * ResManager download or, failing both, shows a placeholder and requests the thumbnail again. It
 * also shows the selection mark for selectedStickerName, the progress ring and mask during
 * downloads, and a lock badge from ConfigManager. Partial binds with payload 1 swap in a
 * downloaded thumbnail, and payload 0 hides the last selection mark and rebinds. A tap selects a
 * downloaded sticker and notifies the listener with ItemType.STICKER, or starts the download of a
 * failed one.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.IOException;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Sticker> stickers;
    private Context context;
    private String selectedStickerName;

    /**
     * The selection mark from the most recent bind that marked the selected sticker; a payload-0
     * bind hides it before rebinding.
     */
    private View selectedView;

    private String clickedStickerName;

    public void setListener(ItemTypeListener listener) {
        this.listener = listener;
    }

    private ItemTypeListener listener;

    public StickerAdapter(List<Sticker> stickers, Context context) {
        this.stickers = stickers;
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id, so getItemViewType decides which layout is inflated.
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are skipped rather than read.
        if (position < stickers.size()) {
            Sticker sticker = stickers.get(position);
            holder.itemView.setTag(position);
            if (sticker == null) {
                Log.e("stickerAdapter", "onBindViewHolder: ");
            }
            ((StickerViewHolder) holder).bind(sticker, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {

            Sticker sticker = stickers.get(position);
            // Only the first payload counts and it must be an Integer. A value of 1 swaps in the
            // downloaded thumbnail, 0 hides the old selection mark and then does a full rebind,
            // and any other value does nothing.
            if ((int) payloads.get(0) == 1) {

                String realFileName = sticker.name;
                if (ResManager.getInstance()
                        .getThumbnailStickerState(realFileName)
                        == DownloadState.SUCCESS) {

                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance()
                                    .getThumbnailStickerFile(realFileName)
                                    .getPath())
                            .into(((StickerViewHolder) holder).thumbnailView);

                    ((StickerViewHolder) holder).thumbnailView.setVisibility(View.VISIBLE);
                    ((StickerViewHolder) holder).defaultView.setVisibility(View.INVISIBLE);
                }
            } else if ((int) payloads.get(0) == 0) {
                if (selectedView != null) {
                    selectedView.setVisibility(View.GONE);
                }

                onBindViewHolder(holder, position);
            }
        }


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;

            final GridLayoutManager.SpanSizeLookup spanSizeLookup =
                    gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            // Items whose view type is item_template4 fill the whole row. All
                            // others use the lookup that was installed before, or one span if
                            // there was none.
                            if (getItemViewType(position) == R.layout.item_template4) {
                                return gridLayoutManager.getSpanCount();
                            } else {
                                return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                            }
                        }
                    });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }

    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }


    /**
     * Only replaces the list; the caller must notify the adapter so the rows are rebound.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * position must point at a non-null sticker. All rows are rebound so the selection mark moves
     * before the listener is told.
     */
    public void selectSticker(int position) {
        selectedStickerName = stickers.get(position).name;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemType(position, ItemType.STICKER);
        }
    }

    public String getClickedStickerName() {
        return clickedStickerName;
    }

    /**
     * Stores the name without a refresh; the mark moves only on the next bind.
     */
    public void setSelectedStickerName(String selectedStickerName) {
        this.selectedStickerName = selectedStickerName;
    }

    /**
     * Returns 0 when the name is null or no sticker matches, so this case cannot be told apart
     * from a match at the first position. For example, for stickers [x, y] and the name "y" it
     * returns 1, and for "z" it returns 0.
     */
    public int findSelectedPosition() {
        int ret = 0;
        for (Sticker sticker : stickers) {
            if (sticker == null || selectedStickerName == null) {
                continue;
            }

            if (selectedStickerName.equals(sticker.name)) {
                ret = stickers.indexOf(sticker);
                break;
            }
        }

        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_filter_sticker;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnailView;
        ImageView defaultView;
        ImageView selectView;
        ImageView maskView;
        DonutProgress progressView;
        Sticker sticker;
        TextView nameText;

        ImageView lockView;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_image);
            defaultView = (ImageView) itemView.findViewById(R.id.iv_default);

            selectView = (ImageView) itemView.findViewById(R.id.iv_select);
            maskView = (ImageView) itemView.findViewById(R.id.iv_mask);
            progressView = (DonutProgress) itemView.findViewById(R.id.donut_progress);

            lockView = itemView.findViewById(R.id.iv_lock);

            nameText = (TextView) itemView.findViewById(R.id.name_message);
            itemView.setOnClickListener(this);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each cell is one sixth of the screen width; for example, 1080 px gives 180 px.
            layoutParams.width = (int) (ScreenUtil.getScreenWidth() / 6f);
            itemView.setLayoutParams(layoutParams);
        }

        public void bind(Sticker sticker, int position) {
            if (sticker != null) {
                itemView.setVisibility(View.VISIBLE);
                this.sticker = sticker;

                try {
                    // open().close() only checks that the asset exists; a missing file throws
                    // IOException and the catch block tries the downloaded thumbnail.
                    MyApplication.appContext.getAssets().open("sticker/thumbnail/" + sticker.name).close();
                    String path = "file:///android_asset/sticker/thumbnail/" + sticker.name;

                    Glide.with(MyApplication.appContext)
                            .load(path)
                            .into(thumbnailView);

                    thumbnailView.setVisibility(View.VISIBLE);
                    defaultView.setVisibility(View.INVISIBLE);

                } catch (IOException e) {
                    DownloadState thumbnailState = ResManager.getInstance().getThumbnailStickerState(sticker.name);

                    if (thumbnailState == DownloadState.SUCCESS) {
                        Glide.with(MyApplication.appContext)
                                .load(ResManager.getInstance().getThumbnailStickerFile(sticker.name).getPath())
                                .into(thumbnailView);

                        thumbnailView.setVisibility(View.VISIBLE);
                        defaultView.setVisibility(View.INVISIBLE);
                    } else {
                        // The placeholder stays visible until a payload-1 bind loads the
                        // downloaded thumbnail.
                        thumbnailView.setVisibility(View.INVISIBLE);
                        defaultView.setVisibility(View.VISIBLE);

                        //download
                        if (thumbnailState == DownloadState.FAIL) {
                            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(sticker.name, 1));
                        }
                    }
                }


                if (sticker.name.equals(selectedStickerName)) {
                    selectView.setVisibility(View.VISIBLE);
                    // Stores this mark so a later payload-0 bind can hide it even after the row
                    // has been recycled.
                    selectedView = selectView;
                } else {
                    selectView.setVisibility(View.GONE);
                }

                // Both views are hidden first; only the ING state of a sticker that has a config
                // shows them again.
                progressView.setVisibility(View.INVISIBLE);
                maskView.setVisibility(View.INVISIBLE);
                if (sticker.stickerConfig != null) {
                    if (sticker.stickerConfig.downloadState == DownloadState.SUCCESS) {
                        progressView.setVisibility(View.INVISIBLE);
                        maskView.setVisibility(View.INVISIBLE);
                    } else if (sticker.stickerConfig.downloadState == DownloadState.FAIL) {

                        progressView.setVisibility(View.INVISIBLE);
                        maskView.setVisibility(View.INVISIBLE);

                    } else if (sticker.stickerConfig.downloadState == DownloadState.ING) {

                        progressView.setVisibility(View.VISIBLE);
                        maskView.setVisibility(View.VISIBLE);
                        progressView.setProgress(sticker.stickerConfig.getPercent());
                        progressView.setText(sticker.stickerConfig.getPercent() + "%");
                    }
                }


                int state = ConfigManager.getInstance().getStickerState(sticker.name);

                // 0: unlocked, 1: unlocked by watching an ad, otherwise VIP only
                if (state == 0) {
                    lockView.setVisibility(View.GONE);
                } else {
                    lockView.setVisibility(View.VISIBLE);

                    if (state == 1) {
                        lockView.setImageResource(R.drawable.icon_ad_unlock);
                    } else {
                        lockView.setImageResource(R.drawable.icon_vip);
                    }
                }

            } else {
                // A null entry takes up no space in the grid.
                itemView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View viewP) {
            int position = (int) viewP.getTag();
            // The tag comes from onBindViewHolder. Out-of-range or null entries are ignored so
            // that a stale tag does nothing.
            if (stickers == null || position < 0 || position >= stickers.size() || stickers.get(position) == null) {
                return;
            }

            Sticker sticker = stickers.get(position);
            if (sticker.stickerConfig == null) {
                // The state checks below read stickerConfig, so it must be set after this call.
                ConfigManager.getInstance().initStickerConfig(sticker);
            }

            // Recorded before the state check, so it names the last sticker tapped, whether or not
            // it was selected.
            clickedStickerName = sticker.name;

            if (sticker.stickerConfig.downloadState == DownloadState.SUCCESS) {
                //下载成功直接选中
                selectSticker(position);
            } else if (sticker.stickerConfig.downloadState == DownloadState.ING) {
                // already downloading
            } else if (sticker.stickerConfig.downloadState == DownloadState.FAIL) {
                //开始下载
                sticker.stickerConfig.downloadState = DownloadState.ING;
                maskView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(this.sticker.stickerConfig.getPercent());
                progressView.setText(this.sticker.stickerConfig.getPercent() + "%");
                ResManager.getInstance().downloadSticker(this.sticker.stickerConfig);
            }

        }
    }

}
