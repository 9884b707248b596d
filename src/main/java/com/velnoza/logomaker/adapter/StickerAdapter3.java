/*
 * Lays out stickers in a grid followed by one footer cell, so the item count is the sticker count
 * plus one and the footer sits at position stickers.size(). View types are layout resource ids,
 * which lets onCreateViewHolder inflate the viewType directly and pick the holder class from it.
 * Each sticker thumbnail comes from the app's assets when present, and otherwise from a downloaded
 * file. A failed download is retried on bind. Once a thumbnail has downloaded, a caller passes
 * payload 1 through refreshItem, and the payload bind loads the image without a full rebind.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StickerAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Sticker> stickers;
    private Context context;

    public StickerAdapter3(List<Sticker> stickers, Context context) {
        this.stickers = stickers;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is item_footer_mywork or item_sticker_pro, as returned by getItemViewType, so
        // it can be inflated as it is.
        View v = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.item_footer_mywork:
                return new FooterViewHolder(v);
        }

        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer's position equals stickers.size(), so this guard also skips it and the footer
        // is never bound.
        if (stickers == null || position < 0 || position >= stickers.size()) {
            return;
        }

        if (holder instanceof StickerViewHolder) {
            Sticker sticker = stickers.get(position);
            holder.itemView.setTag(position);
            if (sticker == null)
                Log.e("stickerAdapter", "onBindViewHolder: ");
            ((StickerViewHolder) holder).bind(sticker, position);
        }
    }

    /**
     * Only the first payload is read. A value of 1 loads the downloaded thumbnail when its state
     * is SUCCESS, and any other value leaves the item as it is. An empty payload list falls back
     * to the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (stickers == null || position < 0 || position >= stickers.size()) {
            return;
        }

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Sticker sticker = stickers.get(position);

            int value = (int) payloads.get(0);
            if (value == 1) {

                // sticker缩略图下载成功
                if (ResManager.getInstance().getThumbnailStickerState(sticker.name) == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().getThumbnailStickerFile(sticker.name).getPath())
                            .into(((StickerViewHolder) holder).imageView);

                    ((StickerViewHolder) holder).imageView.setVisibility(View.VISIBLE);
                    ((StickerViewHolder) holder).defaultImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // In a grid, the current span lookup is wrapped so that the footer fills a whole row while
        // sticker cells keep the old lookup's span, or 1 when there was none. Other layout
        // managers are left alone.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) manager;
            // Read before setSpanSizeLookup replaces it, so delegating to it reaches the previous
            // lookup rather than the wrapper itself.
            final GridLayoutManager.SpanSizeLookup spanLookup = layoutManager.getSpanSizeLookup();
            final GridLayoutManager finalLayoutManager = layoutManager;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == R.layout.item_footer_mywork) {
                        // The footer takes the full row, spanning getSpanCount().
                        return finalLayoutManager.getSpanCount();
                    }

                    if (spanLookup != null) {
                        return spanLookup.getSpanSize(position);
                    }

                    return 1;
                }
            });
            layoutManager.setSpanCount(layoutManager.getSpanCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are stickers and position size is the footer. With 8 stickers
        // there are 9 items, and position 8 is the footer.
        if (position == stickers.size())
            return R.layout.item_footer_mywork;
        else
            return R.layout.item_sticker_pro;
    }

    @Override
    public int getItemCount() {
        return stickers.size() + 1;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Rebinds one sticker with the payload (1: its thumbnail has downloaded). A position outside
     * the list, such as -1 for a file of another grid, changes nothing.
     */
    public void refreshItem(int position, int payload) {
        if (stickers == null || position < 0 || position >= stickers.size()) {
            return;
        }
        notifyItemChanged(position, payload);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView defaultImageView;
        Sticker sticker;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            defaultImageView = (ImageView) itemView.findViewById(R.id.iv_default);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each cell is a quarter of the screen width less 80 dp. If the screen is 1080 px and
            // 80 dp is 240 px, each cell is (1080 - 240) / 4 = 210 px wide.
            int width = (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(80.0f)) / 4f);
            layoutParams.width = width;
            itemView.setLayoutParams(layoutParams);

        }

        public void bind(Sticker sticker, int pos) {
            // A null sticker hides the cell and leaves its images as they were.
            if (sticker != null) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                return;
            }

            this.sticker = sticker;

            try {
                // Opening and closing the asset only checks that a bundled thumbnail exists. A
                // missing asset throws IOException, and the code moves on to the downloaded copy.
                MyApplication.appContext.getAssets().open("sticker/thumbnail/" + sticker.name).close();
                String asset = "file:///android_asset/sticker/thumbnail/" + sticker.name;
                Glide.with(MyApplication.appContext).load(asset).into(imageView);
                imageView.setVisibility(View.VISIBLE);
                defaultImageView.setVisibility(View.INVISIBLE);
            } catch (IOException e) {
                e.printStackTrace();

                DownloadState state = ResManager.getInstance().getThumbnailStickerState(sticker.name);

                // SUCCESS loads the downloaded file; any other state shows the placeholder until a
                // payload-1 refresh arrives.
                if (state == DownloadState.SUCCESS) {
                    File file = ResManager.getInstance().getThumbnailStickerFile(sticker.name);
                    Glide.with(MyApplication.appContext).load(file.getPath()).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                    defaultImageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    defaultImageView.setVisibility(View.VISIBLE);

                    // Only FAIL starts a new download. Type 1 is the type that
                    // PageView.onThumbnailDownload turns into a payload-1 refresh. Other states
                    // just wait.
                    if (state == DownloadState.FAIL) {
                        ResManager.getInstance().downloadThumbnail(
                                new ThumbnailDownloadConfig(sticker.name, 1));
                    }
                }
            }
        }
    }

    /**
     * The footer holder binds no data; its layout is shown as inflated.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
