/*
 * Shows stickers in a RecyclerView grid with thumbnails, download progress, a selection mark and a
 * lock badge. A click selects a downloaded sticker, or restarts the download of a failed one.
 * Thumbnails come from bundled assets or from ResManager's downloaded files. The selection is kept
 * as a name: selectItem sets it, redraws every row and calls OnItemSelectedListener, while
 * setSelectedName only stores it. Partial rebinds take an int payload: 1 loads a finished
 * thumbnail, and 0 clears the old mark before a full bind.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Sticker> stickers;
    private String selectedName;
    private String clickedName;

    //当前被选中的View
    private View selectedView;
    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Keeps the caller's list itself. setStickers replaces it without notifying, so the caller
     * must refresh the adapter.
     */
    public StickerAdapter2(List<Sticker> stickers, Context context) {
        this.stickers = stickers;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the layout resource id returned by getItemViewType, and it is inflated
        // directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        StickerViewHolder holder = new StickerViewHolder(view);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same layout id, so all rows share one holder type.
        return R.layout.item_filter_sticker;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past the list size are left unbound instead of throwing.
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

            // 1: the thumbnail has finished downloading, 0: the selection changed
            if ((int) payloads.get(0) == 1) {
                // Swaps in the thumbnail only once ResManager reports it downloaded; the other
                // views keep their state.
                if (ResManager.getInstance().getThumbnailStickerState(sticker.name) == DownloadState.SUCCESS) {

                    RequestBuilder<Drawable> requestBuilder = Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailStickerFile(sticker.name).getPath());
                    StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                    requestBuilder.into(stickerViewHolder.thumbnailImage);

                    stickerViewHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    stickerViewHolder.defaultImage.setVisibility(View.INVISIBLE);
                }
            } else if ((int) payloads.get(0) == 0) {
                // Hides the mark from the last bind, since only this row is rebound and the
                // previously marked row may not be.
                if (selectedView != null) {
                    selectedView.setVisibility(View.GONE);
                }
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Wraps the grid's span lookup so an item of the item_template4 type fills a whole row:
        // with a span count of 4 it takes 4 spans. Every other position uses the previous lookup,
        // or 1 span if there was none.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == R.layout.item_template4) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }


    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Sticker sticker;

        ImageView thumbnailImage;
        ImageView defaultImage;
        ImageView selectImage;
        ImageView maskImage;
        ImageView lockImage;
        DonutProgress progressView;
        TextView nameText;

        public StickerViewHolder(View itemView) {
            super(itemView);

            thumbnailImage = (ImageView) itemView.findViewById(R.id.iv_image);
            defaultImage = (ImageView) itemView.findViewById(R.id.iv_default);
            selectImage = (ImageView) itemView.findViewById(R.id.iv_select);
            maskImage = (ImageView) itemView.findViewById(R.id.iv_mask);
            progressView = (DonutProgress) itemView.findViewById(R.id.donut_progress);
            lockImage = (ImageView) itemView.findViewById(R.id.iv_lock);
            nameText = (TextView) itemView.findViewById(R.id.name_message);

            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each cell is a sixth of the screen width, e.g. 1080 / 6.0 = 180 px.
            layoutParams.width = (int) (ScreenUtil.getScreenWidth() / 6.0f);

            itemView.setLayoutParams(layoutParams);

        }


        public void bind(Sticker sticker, int position) {
            if (sticker != null) {

                itemView.setVisibility(View.VISIBLE);
                this.sticker = sticker;

                try {
                    // only checks that the thumbnail exists in the assets
                    InputStream stream = MyApplication.appContext.getAssets().open("sticker/thumbnail/" + sticker.name);
                    stream.close();
                    String path = "file:///android_asset/sticker/thumbnail/" + sticker.name;

                    Glide.with(MyApplication.appContext).load(path).into(thumbnailImage);
                    thumbnailImage.setVisibility(View.VISIBLE);
                    defaultImage.setVisibility(View.INVISIBLE);
                } catch (IOException e) {//资源在data里
                    // Not bundled, so the downloaded thumbnail is used if ResManager has one.
                    // Otherwise the placeholder is shown and, if the last try failed, the
                    // thumbnail is requested again.
                    DownloadState stickerState = ResManager.getInstance().getThumbnailStickerState(sticker.name);
                    if (stickerState == DownloadState.SUCCESS) {
                        Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailStickerFile(sticker.name).getPath()).into(thumbnailImage);

                        thumbnailImage.setVisibility(View.VISIBLE);
                        defaultImage.setVisibility(View.INVISIBLE);
                    } else {
                        thumbnailImage.setVisibility(View.INVISIBLE);
                        defaultImage.setVisibility(View.VISIBLE);

                        if (stickerState == DownloadState.FAIL) {
                            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(sticker.name, 1));
                        }
                    }
                }

                // Marks the row whose name equals selectedName and records its mark in
                // selectedView.
                if (sticker.name.equals(selectedName)) {
                    selectImage.setVisibility(View.VISIBLE);
                    selectedView = selectImage;
                } else {
                    selectImage.setVisibility(View.GONE);
                }

                //加载界面
                progressView.setVisibility(View.INVISIBLE);
                // The overlay is hidden first, so a recycled holder drops an old progress state;
                // only ING shows it, with the percent.
                maskImage.setVisibility(View.INVISIBLE);
                if (sticker.stickerConfig != null) {
                    //资源 状态
                    if (sticker.stickerConfig.downloadState == DownloadState.SUCCESS) { //已下载
                        progressView.setVisibility(View.INVISIBLE);
                        maskImage.setVisibility(View.INVISIBLE);
                    } else if (sticker.stickerConfig.downloadState == DownloadState.FAIL) { //下载失败
                        progressView.setVisibility(View.INVISIBLE);
                        maskImage.setVisibility(View.INVISIBLE);
                    } else if (sticker.stickerConfig.downloadState == DownloadState.ING) { //下载中
                        progressView.setVisibility(View.VISIBLE);
                        maskImage.setVisibility(View.VISIBLE);
                        progressView.setProgress(sticker.stickerConfig.getPercent());
                        progressView.setText(sticker.stickerConfig.getPercent() + "%");
                    }

                }

                //锁
                int stickerState = ConfigManager.getInstance().getStickerState(sticker.name);
                if (stickerState == 0) { //不显示
                    lockImage.setVisibility(View.GONE);
                } else {
                    lockImage.setVisibility(View.VISIBLE);
                    if (stickerState == 1) { //显示广告解锁
                        lockImage.setImageResource(R.drawable.icon_ad_unlock);
                    } else { //显示Vip图样
                        lockImage.setImageResource(R.drawable.icon_vip);
                    }
                }

            } else {
                itemView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {

            // Bounds are checked because the tag is the position at bind time, and the list may
            // have changed since.
            int position = (int) v.getTag();
            if (stickers == null || position < 0 || position >= stickers.size() || stickers.get(position) == null) {
                return;
            }
            Sticker sticker = stickers.get(position);
            // Fills in stickerConfig for a sticker that has none, before its download state is
            // read.
            if (sticker.stickerConfig == null) {
                ConfigManager.getInstance().updateStickerDownloadState(sticker);
            }

            clickedName = sticker.name;

            //下载资源
            if (sticker.stickerConfig.downloadState == DownloadState.SUCCESS) { //已下载
                selectItem(position);
            } else if (sticker.stickerConfig.downloadState == DownloadState.ING) { //下载中
                //不处理

            } else if (sticker.stickerConfig.downloadState == DownloadState.FAIL) { //下载失败，重新选择下载
                // Switching to ING before the request makes a second click land in the do-nothing
                // branch while the download runs.
                sticker.stickerConfig.downloadState = DownloadState.ING;

                maskImage.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                // Reads the holder's bound sticker, the one at this position when the row was last
                // bound.
                progressView.setProgress(this.sticker.stickerConfig.getPercent());
                progressView.setText(this.sticker.stickerConfig.getPercent() + "%");

                ResManager.getInstance().downloadSticker(this.sticker.stickerConfig);
            }

        }

    }

    /**
     * Stores the name and redraws every row so the mark moves, then reports the position to the
     * listener.
     */
    public void selectItem(int position) {
        selectedName = stickers.get(position).name;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    /**
     * Set on every click, even one that only starts a download.
     */
    public String getClickedName() {
        return clickedName;
    }

    /**
     * Marks a sticker by name without telling the listener; the caller refreshes the adapter.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }
}
