/*
 * Lists stickers or frames in a RecyclerView, loading each thumbnail from the bundled assets or
 * from a downloaded file, with download progress and a selection mark. A click selects a
 * downloaded item, which redraws every row and informs the ItemTypeListener as ItemType.STICKER. A
 * click on a failed item restarts its download through ResManager instead. Partial rebinds carry
 * an int payload: 1 reloads a thumbnail that has finished downloading, and 0 clears the previous
 * selection mark before a full bind. The selection is held as a name, so setSelectedName can set
 * it from outside.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import com.prilaren.googleanalysis.Analytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GroupStickerAdapter extends RecyclerView.Adapter {

    private ItemTypeListener listener;
    private Context context;
    private List<Sticker> stickers;
    private int mode; //0 sticker, 1 frame
    private String selectedName;
    private String clickedName;

    /**
     * The select mark recorded by the last bind of the selected row; the payload-0 path hides it.
     */
    private View selectedView;

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's changes show up on the
     * next bind. mode only changes the analytics label sent on click.
     */
    public GroupStickerAdapter(List<Sticker> materials, int mode, Context context) {
        this.stickers = materials;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupStickerAdapter.GroupStickerViewHolder viewHolder = createStickerHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupStickerAdapter.GroupStickerViewHolder thisHolder = (GroupStickerAdapter.GroupStickerViewHolder) holder;
        bindViewHolder(thisHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        GroupStickerAdapter.GroupStickerViewHolder thisHolder = (GroupStickerAdapter.GroupStickerViewHolder) holder;
        bindViewHolder(thisHolder, position, payloads);
    }

    public void setItemActionListener(ItemTypeListener itemActionListener) {
        this.listener = itemActionListener;
    }

    public GroupStickerViewHolder createStickerHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);

        GroupStickerAdapter.GroupStickerViewHolder holder = new GroupStickerAdapter.GroupStickerViewHolder(view);

        return holder;
    }

    /**
     * Stores the position as the row's tag for onClick; a null entry is only logged, and bind then
     * hides the row.
     */
    public void bindViewHolder(GroupStickerAdapter.GroupStickerViewHolder holder, int position) {
        Sticker sticker = stickers.get(position);
        holder.itemView.setTag(position);
        if (sticker == null) {
            Log.e("stickerAdapter", "onBindViewHolder: ");
        }
        holder.bind(sticker, position);
    }

    public void bindViewHolder(GroupStickerAdapter.GroupStickerViewHolder holder, int position, List payloads) {
        // With no payload the row is bound in full.
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else {
            Sticker sticker = stickers.get(position);

            // 1: the thumbnail has finished downloading, 0: the selection changed
            if ((int) payloads.get(0) == 1) {
                // Swaps in the thumbnail only once ResManager reports it downloaded; the rest of
                // the row is left as it was.
                if (ResManager.getInstance().getThumbnailStickerState(sticker.name) == DownloadState.SUCCESS) {

                    RequestBuilder<Drawable> requestBuilder = Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailStickerFile(sticker.name).getPath());
                    GroupStickerAdapter.GroupStickerViewHolder stickerViewHolder = (GroupStickerAdapter.GroupStickerViewHolder) holder;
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
                bindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Returns the index of the first sticker named selectedName, or 0 if none matches.
     */
    public int getSelectedIndex() {
        int result = 0;
        for (Sticker r : stickers) {
            if (r != null && selectedName != null && selectedName.equals(r.name)) {
                result = stickers.indexOf(r);
                break;
            }
        }
        return result;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public class GroupStickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Sticker sticker;

        ImageView thumbnailImage;
        ImageView defaultImage;
        ImageView selectImage;
        ImageView maskImage;
        DonutProgress progressView;
        TextView nameText;

        public GroupStickerViewHolder(View itemView) {
            super(itemView);

            thumbnailImage = (ImageView) itemView.findViewById(R.id.iv_image);
            defaultImage = (ImageView) itemView.findViewById(R.id.iv_default);
            selectImage = (ImageView) itemView.findViewById(R.id.iv_select);
            maskImage = (ImageView) itemView.findViewById(R.id.iv_mask);
            progressView = (DonutProgress) itemView.findViewById(R.id.donut_progress);
            nameText = (TextView) itemView.findViewById(R.id.name_message);

            itemView.setOnClickListener(this);

            // Each cell is a sixth of the screen width, e.g. 1080 / 6.0 = 180 px, so six cells
            // span the screen.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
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
                    // Not bundled, so the downloaded copy is used if there is one; otherwise the
                    // placeholder is shown.
                    DownloadState stickerState = ResManager.getInstance().getThumbnailStickerState(sticker.name);
                    if (stickerState == DownloadState.SUCCESS) {
                        Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailStickerFile(sticker.name).getPath()).into(thumbnailImage);

                        thumbnailImage.setVisibility(View.VISIBLE);
                        defaultImage.setVisibility(View.INVISIBLE);
                    } else {
                        thumbnailImage.setVisibility(View.INVISIBLE);
                        defaultImage.setVisibility(View.VISIBLE);

                        // A failed thumbnail is requested again on every bind; other states just
                        // keep the placeholder.
                        if (stickerState == DownloadState.FAIL) {
                            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(sticker.name, 1));
                        }
                    }
                }

                // The row whose name matches selectedName shows the mark and records it in
                // selectedView for the next payload-0 rebind.
                if (sticker.name.equals(selectedName)) {
                    selectImage.setVisibility(View.VISIBLE);
                    selectedView = selectImage;
                } else {
                    selectImage.setVisibility(View.GONE);
                }

                //加载界面
                progressView.setVisibility(View.INVISIBLE);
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

                //名称
                nameText.setVisibility(View.GONE);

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
            // read below.
            if (sticker.stickerConfig == null) {
                ConfigManager.getInstance().updateStickerDownloadState(sticker);
            }

            clickedName = sticker.name;

            // Sends an analytics event whose label carries the group and name, with a prefix that
            // differs between mode 0 and mode 1; any other mode sends nothing.
            if (sticker.group != null && sticker.name != null) {
                if (mode == 0) {
                    Analytics.sendEvent("资源使用情况", "素材点击情况_贴纸_" + sticker.group + "_" + sticker.name);
                } else if (mode == 1) {
                    Analytics.sendEvent("资源使用情况", "素材点击情况_外框_" + sticker.group + "_" + sticker.name);
                }
            }

            //下载资源
            if (sticker.stickerConfig.downloadState == DownloadState.SUCCESS) { //已下载
                selectItem(position);
            } else if (sticker.stickerConfig.downloadState == DownloadState.ING) { //下载中
                //不处理

            } else if (sticker.stickerConfig.downloadState == DownloadState.FAIL) { //下载失败，重新选择下载
                // The config is marked as downloading before the request, so a second click lands
                // in the ING branch and starts nothing. The overlay shows the current percent at
                // once.
                sticker.stickerConfig.downloadState = DownloadState.ING;

                maskImage.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(sticker.stickerConfig.getPercent());
                progressView.setText(sticker.stickerConfig.getPercent() + "%");

                ResManager.getInstance().downloadSticker(sticker.stickerConfig);
            }
        }

    }

    /**
     * Sets the selection by name and redraws every row so each bind re-evaluates the mark, then
     * tells the listener.
     */
    public void selectItem(int position) {
        selectedName = stickers.get(position).name;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemType(position, ItemType.STICKER);
        }
    }

    /**
     * Set on every click, even one that only starts a download.
     */
    public String getClickedName() {
        return clickedName;
    }

    /**
     * Changes only the stored name; the caller must refresh the adapter before rows show it.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }
}
