/*
 * Shows the background categories as a list of rows and keeps one selected index that every row
 * reads while binding. Binding highlights the selected row and shows a lock badge on locked
 * groups. It loads the group thumbnail from bundled assets, falls back to the copy ResManager
 * downloaded, and asks for a new download when the earlier attempt failed. Row clicks and
 * selectCategory both go through selectGroup. That updates the selection, redraws every row and
 * reports the position to the ItemTypeListener as BACKGROUND_GROUP, while setSelectedPosition
 * changes the selection without reporting it.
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
import com.velnoza.logomaker.bean.BackgroundGroup;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ResManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BackgroundGroupAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so getItemCount and every lookup read the caller's list directly.
     */
    private List<BackgroundGroup> groups;
    private Context context;
    private ItemTypeListener itemSelectListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((GroupViewHolder) viewHolder, position);
    }

    public BackgroundGroupAdapter(List<BackgroundGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public void setOnItemSelectListener(ItemTypeListener listener) {
        this.itemSelectListener = listener;
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so layout params resolve, but not attached; RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(itemView);
    }

    public void bindHolder(GroupViewHolder groupHolder, int position) {
        BackgroundGroup item = groups.get(position);
        groupHolder.itemView.setTag(position);
        groupHolder.bindGroup(item, position);
    }

    /**
     * Moves the highlight and redraws all rows but does not call the listener; position must be a
     * valid index or groups.get throws.
     */
    public void setSelectedPosition(int position) {
        selectedIndex = position;
        selectedCategory = groups.get(position).category;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView colorIcon;
        ImageView groupIcon;
        TextView titleText;
        ImageView lockIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            colorIcon = itemView.findViewById(R.id.iv_color);
            groupIcon = itemView.findViewById(R.id.iv_group);
            titleText = itemView.findViewById(R.id.tv_group);
            lockIcon = itemView.findViewById(R.id.lock);
        }

        public void bindGroup(BackgroundGroup item, final int position) {
            // Rows with no group or an empty category return before any view is updated.
            if (item == null || TextUtils.isEmpty(item.category)) {
                return;
            }
            // The selected row gets a white background and selected icon and title states; every
            // other row gets the grey #e6e6e6 background.
            if (selectedIndex == position) {
                colorIcon.setSelected(true);
                itemView.setBackgroundColor(Color.WHITE);
                titleText.setSelected(true);
            } else {
                colorIcon.setSelected(false);
                itemView.setBackgroundColor(Color.parseColor("#e6e6e6"));
                titleText.setSelected(false);
            }
            if (item.isUnlock()) {
                lockIcon.setVisibility(View.GONE);
            } else {
                lockIcon.setVisibility(View.VISIBLE);
                // A locked group with state 1 shows the ad-unlock badge, and any other locked
                // state shows the VIP badge.
                if (item.state == 1) {
                    lockIcon.setImageResource(R.drawable.icon_ad_unlock);
                } else {
                    lockIcon.setImageResource(R.drawable.icon_vip);
                }
            }
            titleText.setText(item.category);
            // Only an exact, case-sensitive "Color" category swaps the image for the colour icon.
            if ("Color".equals(item.category)) {
                groupIcon.setVisibility(View.INVISIBLE);
                colorIcon.setVisibility(View.VISIBLE);
            } else {
                groupIcon.setVisibility(View.VISIBLE);
                colorIcon.setVisibility(View.INVISIBLE);
                // For example, category "Nature" gives "background_nature.webp", the name used for
                // both the asset lookup and the download lookup.
                String imageName = "background_" + item.category.toLowerCase() + ".webp";
                // Use the bundled asset if present, otherwise the downloaded copy
                try {
                    // Opening the stream only tests that the asset exists; it is closed at once
                    // and Glide loads the same file through the android_asset URI.
                    InputStream is = MyApplication.appContext.getAssets().open("group/" + imageName);
                    is.close();
                    String uri = "file:///android_asset/group/" + imageName;
                    Glide.with(MyApplication.appContext).load(uri).into(groupIcon);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Missing asset: a SUCCESS state loads the downloaded file, FAIL starts a
                    // thumbnail download of type 5, and any other state leaves the icon as it is.
                    DownloadState state = ResManager.getInstance().getGroupDownloadState(imageName);
                    if (state == DownloadState.SUCCESS) {
                        String uri = ResManager.getInstance().getGroupFile(imageName).getPath();
                        Glide.with(MyApplication.appContext).load(uri).into(groupIcon);
                    } else if (state == DownloadState.FAIL) {
                        ThumbnailDownloadConfig config = new ThumbnailDownloadConfig(imageName, 5);
                        ResManager.getInstance().downloadThumbnail(config);
                    }
                }
            }
            // A new listener is set on each bind so that it captures the position this row was
            // bound at.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGroup(position);
                }
            });
        }
    }

    /**
     * Starting at 0 makes the first group look selected before any call selects one.
     */
    private int selectedIndex = 0;
    private String selectedCategory;

    /**
     * Selects the first group whose category equals the argument and returns its index. An empty
     * argument returns -1 and leaves the selection alone, but a name that matches no group sets
     * selectedIndex to -1, so no row is highlighted on the next bind.
     */
    public int selectCategory(String category) {
        if (TextUtils.isEmpty(category))
            return -1;
        int index = -1;
        for (BackgroundGroup group : groups) {
            if (category.equals(group.category)) {
                index = groups.indexOf(group);
                break;
            }
        }
        if (index != -1) {
            selectGroup(index);
        }
        selectedIndex = index;
        return index;
    }

    /**
     * Picking the row that is already selected returns early, with no redraw and no listener call.
     */
    private void selectGroup(int position) {
        Log.e("BackgroundGroupAdapter", "selectGroup: " + position);
        if (position == selectedIndex) {
            return;
        }
        // The index is updated before notifyDataSetChanged so that rebinding sees the new
        // selection, and the listener is told only after the redraw is queued.
        selectedIndex = position;
        selectedCategory = groups.get(position).category;
        notifyDataSetChanged();
        if (itemSelectListener != null) {
            itemSelectListener.onItemType(position, ItemType.BACKGROUND_GROUP);
        }
    }
}
