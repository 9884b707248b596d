/*
 * Lists material groups as selectable rows, highlights the selected one, and shows a lock badge on
 * groups that are not unlocked. Selection lives in selectedIndex and selectedCategory.
 * setSelectedGroup changes it without a callback, while a tap or selectCategory goes through
 * selectGroup, which also reports ItemType.MATERAIL_GROUP to the ItemTypeListener. Group icons
 * come from bundled assets when present, otherwise from a downloaded file, and a FAIL download
 * state starts a new thumbnail download.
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
import com.velnoza.logomaker.bean.MaterialGroup;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ResManager;

import java.io.IOException;
import java.util.List;

public class MaterialGroupAdapter extends RecyclerView.Adapter {
    private List<MaterialGroup> groups;
    private String selectedCategory;
    private Context context;
    /**
     * Starts at 0, so the first group is highlighted before any selection is made.
     */
    private int selectedIndex = 0;
    private ItemTypeListener itemListener;


    public MaterialGroupAdapter(List<MaterialGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }


    public void setItemListener(ItemTypeListener listener) {
        itemListener = listener;
    }

    public MaterialGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        MaterialGroupViewHolder viewHolder = new MaterialGroupViewHolder(view);
        return viewHolder;
    }

    public void bindGroup(MaterialGroupViewHolder holder, int position) {
        MaterialGroup item = groups.get(position);
        holder.itemView.setTag(position);
        holder.bind(item, position);
    }

    /**
     * Sets the highlight without calling itemListener and without the same-index check; the index
     * must lie within groups.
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


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((MaterialGroupViewHolder) holder, position);
    }

    //选择列表
    public int selectCategory(String category) {
        // A null or empty category returns -1 and leaves the selection untouched.
        if(TextUtils.isEmpty(category)) {
            return -1;
        }
        int index = -1;
        for(MaterialGroup group : groups) {
            if(category.equals(group.category)) {
                index = groups.indexOf(group);
                break;
            }
        }
        // selectGroup does nothing when the match is already selected, so re-selecting the current
        // category fires no callback.
        if(index != -1) {
            selectGroup(index);
        }
        // After a miss, selectedIndex becomes -1, so no row is highlighted on the next bind; no
        // notify is issued on this path.
        selectedIndex = index;
        return index;
    }

    private void selectGroup(int position) {
        Log.e("MaterialGroupAdapter", "selectGroup: " + position);
        // Tapping the group that is already selected changes nothing and fires no callback.
        if (position == selectedIndex) {
            return;
        }
        this.selectedIndex = position;
        this.selectedCategory = groups.get(position).category;
        this.notifyDataSetChanged();
        if (itemListener != null) {
            itemListener.onItemType(position, ItemType.MATERAIL_GROUP);
        }
    }


    public class MaterialGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView colorIcon;
        ImageView groupIcon;
        TextView titleView;
        ImageView lockIcon;


        public MaterialGroupViewHolder(View itemView) {
            super(itemView);
            colorIcon = itemView.findViewById(R.id.iv_color);
            groupIcon = itemView.findViewById(R.id.iv_group);
            titleView = itemView.findViewById(R.id.tv_group);
            lockIcon = itemView.findViewById(R.id.lock);
        }

        /**
         * Returns early for a null group or an empty category name, skipping every view update for
         * that row.
         */
        public void bind(MaterialGroup category, int position) {
            if (category == null || TextUtils.isEmpty(category.category)) {
                return;
            }

            if (selectedIndex == position) {
                colorIcon.setSelected(true);
                itemView.setBackgroundColor(Color.WHITE);
                titleView.setSelected(true);
            } else {
                colorIcon.setSelected(false);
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

            // The "Color" group shows colorIcon instead of a group image and loads nothing.
            if ("Color".equals(category.category)) {
                groupIcon.setVisibility(View.INVISIBLE);
                colorIcon.setVisibility(View.VISIBLE);
            } else {
                groupIcon.setVisibility(View.VISIBLE);
                colorIcon.setVisibility(View.INVISIBLE);
                // Example: category "Shapes" gives "material_shapes.webp".
                iconName = "material_" + category.category.toLowerCase() + ".webp";

                try {
                    // Opening and closing the asset only checks whether it is bundled; a missing
                    // asset throws IOException and falls to the download path.
                    MyApplication.appContext.getAssets().open("group/" + iconName).close();
                    String path = "file:///android_asset/group/";
                    Glide.with(MyApplication.appContext).load(path + iconName).into(groupIcon);
                } catch (IOException e) {
                    e.printStackTrace();
                    // SUCCESS loads the icon from ResManager's group file, and FAIL starts a new
                    // download; any other state leaves the image view unchanged.
                    DownloadState downloadState = ResManager.getInstance().getGroupDownloadState(iconName);
                    if (downloadState == DownloadState.SUCCESS) {
                        Glide.with(MyApplication.appContext).load(ResManager.getInstance().getGroupFile(iconName).getPath()).into(groupIcon);
                    } else if (downloadState == DownloadState.FAIL) {
                        ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(iconName, 5));
                    }
                }
            }

            // The click listener keeps the bind-time position; notifyDataSetChanged rebinds every
            // row, which keeps that position current.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGroup(position);
                }
            });

        }
    }



}
