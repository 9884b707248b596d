/*
 * Lists sticker groups as selectable rows, with the same selection and lock-badge rules as the
 * material group list. A tap or selectCategory goes through selectGroup, which stores the new
 * index and category, rebinds all rows and reports ItemType.STICKER_GROUP. setSelectedGroup
 * changes the highlight without a callback. Icons are named with a "frame_" prefix and come from
 * bundled assets, a downloaded file, or a new download when the state is FAIL.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.StickerGroup;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ResManager;

import java.io.IOException;
import java.util.List;

public class StickerGroupAdapter extends RecyclerView.Adapter {
    private List<StickerGroup> groups;
    private String selectedCategory;
    private Context context;
    /**
     * Starts at 0, so the first group is highlighted before any selection is made.
     */
    private int selectedIndex = 0;
    private ItemTypeListener itemListener;

    public StickerGroupAdapter(List<StickerGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }


    public void setItemListener(ItemTypeListener listener) {
        itemListener = listener;
    }

    public StickerGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        return new StickerGroupViewHolder(view);
    }

    public void bindGroup(StickerGroupViewHolder holder, int position) {
        StickerGroup item = groups.get(position);
        holder.itemView.setTag(position);
        holder.bind(item, position);
    }

    /**
     * Moves the highlight without calling itemListener, even when the index is unchanged; the
     * index must lie within groups.
     */
    public void setSelectedGroup(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.selectedCategory = groups.get(selectedIndex).category;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }


    public int selectCategory(String category) {
        // A null or empty category returns -1 without touching the selection.
        if(TextUtils.isEmpty(category)) {
            return -1;
        }
        int index = -1;
        for(StickerGroup group : groups) {
            if(category.equals(group.category)) {
                index = groups.indexOf(group);
                break;
            }
        }
        // selectGroup ignores a match that is already selected, so no callback fires for it.
        if(index != -1) {
            selectGroup(index);
        }
        // A miss stores -1, so no row is highlighted on the next bind.
        selectedIndex = index;
        return index;
    }

    private void selectGroup(int position) {
        Log.e("FrameGroupAdapter", "selectGroup: " + position);
        // Returns without rebinding or calling back when the tapped row is already selected.
        if (position == selectedIndex) {
            return;
        }
        this.selectedIndex = position;
        this.selectedCategory = groups.get(position).category;
        notifyDataSetChanged();
        if (itemListener != null) {
            itemListener.onItemType(position, ItemType.STICKER_GROUP);
        }
    }

    @Override
    public RecyclerView.ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((StickerGroupViewHolder) holder, position);
    }

    public class StickerGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView colorIcon;
        ImageView groupIcon;
        TextView titleView;
        ImageView lockIcon;


        public StickerGroupViewHolder(View itemView) {
            super(itemView);
            colorIcon = itemView.findViewById(R.id.iv_color);
            groupIcon = itemView.findViewById(R.id.iv_group);
            titleView = itemView.findViewById(R.id.tv_group);
            lockIcon = itemView.findViewById(R.id.lock);
        }

        /**
         * Returns early for a null group or an empty category name, leaving the row's views as
         * they were.
         */
        public void bind(StickerGroup category, int position) {
            if (category == null || TextUtils.isEmpty(category.category)) {
                return;
            }

            // Only the row background and the title show selection here; colorIcon is always
            // hidden below.
            if (selectedIndex == position) {
                itemView.setBackgroundColor(Color.WHITE);
                titleView.setSelected(true);
            } else {
                itemView.setBackgroundColor(Color.parseColor("#e6e6e6"));
                titleView.setSelected(false);
            }


            if (category.isUnlock()) {
                lockIcon.setVisibility(View.GONE);
            } else {
                lockIcon.setVisibility(View.VISIBLE);
                // State 1 picks the ad-unlock badge; any other locked state shows the VIP badge.
                if (category.state == 1) {
                    lockIcon.setImageResource(R.drawable.icon_ad_unlock);
                } else {
                    lockIcon.setImageResource(R.drawable.icon_vip);
                }
            }
            titleView.setText(category.category);
            String iconName;


            groupIcon.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.INVISIBLE);
            // Example: category "Animals" gives "frame_animals.webp".
            iconName = "frame_" + category.category.toLowerCase() + ".webp";

            try {
                // Opening and closing the asset only checks that it is bundled; IOException sends
                // a missing asset to the download path.
                MyApplication.appContext.getAssets().open("group/" + iconName).close();
                String path = "file:///android_asset/group/";
                Glide.with(MyApplication.appContext).load(path + iconName).into(groupIcon);
            } catch (IOException e) {
                e.printStackTrace();
                // SUCCESS loads ResManager's group file, and FAIL requests the thumbnail again;
                // other states leave the image as it is.
                DownloadState downloadState = ResManager.getInstance().getGroupDownloadState(iconName);
                if (downloadState == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().getGroupFile(iconName).getPath()).into(groupIcon);
                } else if (downloadState == DownloadState.FAIL) {
                    ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(iconName, 5));
                }
            }

            // Captures the bind-time position, which stays valid because every selection change
            // rebinds all rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGroup(position);
                }
            });

        }
    }
}
