/*
 * Lists sticker groups as tabs, with the tab at selectedIndex on a white background and the rest
 * in light gray. A tab shows a lock badge when its group is locked. The "Upload" group gets an
 * upload button, and every other group a thumbnail named after its category, read from assets or
 * from a downloaded file. Taps and selectCategory both go through selectGroup, which moves the
 * highlight and reports the index to the listener as STICKER_GROUP. Index 0 is reported without
 * moving the highlight.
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

import androidx.annotation.NonNull;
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

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StickerGroupAdapter2 extends RecyclerView.Adapter<StickerGroupAdapter2.GroupViewHolder> {
    private List<StickerGroup> groups;
    private Context context;
    private String selectedCategory;
    private int selectedIndex = 0;
    private ItemTypeListener listener;

    public StickerGroupAdapter2(List<StickerGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public void setItemListener(ItemTypeListener itemActionListener) {
        this.listener = itemActionListener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        StickerGroup group = groups.get(position);
        holder.itemView.setTag(position);
        holder.bind(group, position);
    }

    /**
     * Moves the highlight without calling the listener. selectedIndex must be a valid index into
     * groups, or groups.get throws.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        StickerGroup group = groups.get(selectedIndex);
        this.selectedCategory = group.category;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Returns the index of the first group whose category equals category, or -1 for an empty or
     * unmatched category.
     */
    public int selectCategory(String category) {
        if (TextUtils.isEmpty(category))
            return -1;

        int result = -1;
        for (StickerGroup group : groups) {
            if (category.equals(group.category)) {
                result = groups.indexOf(group);
                break;
            }
        }

        // selectGroup runs before selectedIndex is assigned because it compares the index with the
        // old selection. Assigning first would make it return early, with no redraw and no
        // listener call.
        if (result != -1) {
            selectGroup(result);
        }

        // On no match selectedIndex becomes -1, so no tab is highlighted on the next bind.
        this.selectedIndex = result;

        return result;
    }

    private void selectGroup(int index) {
        Log.e("StickerGroupAdapter", "selectGroup: " + index);
        // Index 0 always reaches the listener, even when tapped again, and selectGroup leaves the
        // highlight and the rows as they are.
        if (index == 0) {
            if (listener != null)
                listener.onItemType(index, ItemType.STICKER_GROUP);
            return;
        }

        // Any other index is ignored when it is already selected, so a second tap on the current
        // tab does nothing.
        if (index == selectedIndex)
            return;
        selectedIndex = index;
        StickerGroup group = groups.get(index);
        selectedCategory = group.category;
        notifyDataSetChanged();
        if (listener != null)
            listener.onItemType(index, ItemType.STICKER_GROUP);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;
        ImageView groupImage;
        TextView titleView;
        ImageView lockView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            colorView = (ImageView) itemView.findViewById(R.id.iv_color);
            groupImage = (ImageView) itemView.findViewById(R.id.iv_group);
            titleView = (TextView) itemView.findViewById(R.id.tv_group);
            lockView = (ImageView) itemView.findViewById(R.id.lock);
        }

        public void bind(StickerGroup group, int pos) {
            // Rows with a null group or an empty category are left as they were last bound.
            if (group == null || TextUtils.isEmpty(group.category))
                return;

            if (selectedIndex == pos) {
                itemView.setBackgroundColor(Color.WHITE);
                titleView.setSelected(true);
            } else {
                itemView.setBackgroundColor(Color.parseColor("#e6e6e6"));
                titleView.setSelected(false);
            }

            // Locked groups show the ad-unlock badge when state is 1 and the VIP badge for any
            // other state.
            if (group.isUnlock()) {
                lockView.setVisibility(View.GONE);
            } else {
                lockView.setVisibility(View.VISIBLE);
                if (group.state == 1) {
                    lockView.setImageResource(R.drawable.icon_ad_unlock);
                } else {
                    lockView.setImageResource(R.drawable.icon_vip);
                }
            }
            titleView.setText(group.category);

            if ("Upload".equals(group.category)) {
                groupImage.setVisibility(View.INVISIBLE);
                colorView.setVisibility(View.VISIBLE);
                colorView.setImageResource(R.drawable.btn_bk_upload);
            } else {
                groupImage.setVisibility(View.VISIBLE);
                colorView.setVisibility(View.INVISIBLE);
                // For example, category "Animal" gives "sticker_animal.webp", which is looked up
                // under assets/group first.
                String name = "sticker_" + group.category.toLowerCase()+ ".webp";

                try {
                    MyApplication.appContext.getAssets().open("group/" + name).close();
                    String asset = "file:///android_asset/group/" + name;
                    Glide.with(MyApplication.appContext).load(asset).into(groupImage);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without a bundled asset, a downloaded copy is used on SUCCESS and a FAIL
                    // state starts a type 5 download. Other states leave the image as it was.
                    DownloadState state = ResManager.getInstance().getGroupDownloadState(name);
                    if (state == DownloadState.SUCCESS) {
                        File file = ResManager.getInstance().getGroupFile(name);
                        Glide.with(MyApplication.appContext).load(file.getPath()).into(groupImage);
                    } else if (state == DownloadState.FAIL) {
                        ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(name, 5));
                    }
                }
            }

            // The click listener is set on every bind and captures this bind's position, so a
            // recycled row selects the group it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pos;
                    selectGroup(position);
                }
            });
        }
    }
}
