/*
 * Shows text colour and material swatches as RecyclerView cells, each a sixth of the screen wide,
 * and tracks the chosen one by name in selectedName. Binding draws "Color" entries from drawables
 * and loads material thumbnails from the "materail/thumbnail/" assets, then from a ResManager
 * download, and otherwise shows a placeholder. A click logs an analytics event, then selects the
 * item, ignores it while downloading, or starts its download; selecting rebinds all rows and
 * reports ItemType.TEXT_MATERAIL. selectColor keeps one custom colour at index 1, before white,
 * and "icon_color.webp" is the picker entry.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.prilaren.googleanalysis.EventTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TextColorAdapter extends RecyclerView.Adapter {

    /**
     * Shallow copy of the constructor's list; stays null if null was passed.
     */
    private List<Materail> materials;
    private ItemTypeListener listener;
    private String clickedName;
    private View selectedIcon;
    /**
     * Compared to item names with case-sensitive equals in bind and getSelectedIndex.
     */
    private String selectedName;
    private Context context;

    public TextColorAdapter(List<Materail> materials) {
        if (materials != null) {
            this.materials = new ArrayList<>(materials);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TextColorViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((TextColorViewHolder) holder, position, payloads);
    }

    /**
     * Also supplies the context used to inflate cells, so it must be called before the
     * RecyclerView creates any holder.
     */
    public void setListener(ItemTypeListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public TextColorViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View icon = LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false);
        TextColorViewHolder holder = new TextColorViewHolder(icon);
        return holder;
    }

    public void bindViewHolder(TextColorViewHolder holder, int position) {
        Materail materail = this.materials.get(position);
        holder.itemView.setTag(position);
        holder.bind(materail, position);
    }

    /**
     * First payload only: 1 loads a finished material thumbnail, 0 hides the previous select mark
     * and rebinds, and any other value does nothing.
     */
    public void bindViewHolder(TextColorViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else {
            Materail materail = this.materials.get(position);
            if ((Integer) payloads.get(0) == 1) {
                DownloadState downloadState = ResManager.getInstance().getThumbnailMaterialState(materail.name);
                if (downloadState == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailMaterialFile(materail.name).getPath()).into(holder.thumbnail);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.defaultIcon.setVisibility(View.INVISIBLE);
                }
            } else if ((Integer) payloads.get(0) == 0) {
                if (selectedIcon != null) selectedIcon.setVisibility(View.GONE);
                bindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    public String getClickedName() {
        return clickedName;
    }

    public List<Materail> getMaterials() {
        return materials;
    }

    public void setSelectedName(String name) {
        selectedName = name;
    }

    /**
     * Returns 0 for an empty color or a list whose item 0 is not in "Color", the matching index,
     * or 1 after inserting a custom colour. Unlike the background list, only integer text can be
     * inserted: "#00FF00" not in the list fails parseInt, is logged, and -1 is returned.
     */
    public int selectColor(String color) {
        int selectIndex = 0;
        if (!TextUtils.isEmpty(color)) {
            //去掉之前插入在纯白色前面的自定义颜色
            try {
                if (!"Color".equalsIgnoreCase(materials.get(0).group)) {
                    return 0;
                }
                // Drops earlier custom colours until white is at index 1; without white, the
                // caught exception ends the loop with the list cut down to item 0.
                while (!materials.get(1).name.equalsIgnoreCase(String.format("#%06X", (0xFFFFFF)))) {
                    materials.remove(1);
                }
            } catch (Exception e) {
            }
            selectIndex = -1;
            for (Materail item : materials) {
                //color 可以是名称，也可以是颜色的整数值
                if (item != null && color != null) {
                    try {
                        // Non-colour names make parseColor throw and are skipped; "#FF0000"
                        // matches color "-65536".
                        if (color.equals(item.name) || String.valueOf(Color.parseColor(item.name)).equals(color))
                            selectIndex = materials.indexOf(item);
                        else {
                            selectIndex = -1;
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
            }
            if (selectIndex != -1) {
                if (selectIndex < materials.size())
                    selectedName = materials.get(selectIndex).name;
            } else {
                try {
                    Materail materail = new Materail();
                    // The mask drops alpha: "-16711936" becomes "#00FF00".
                    materail.name = String.format("#%06X", (0xFFFFFF & Integer.parseInt(color)));
                    materail.group = "Color";
                    materail.free = true;
                    materials.add(1, materail);
                    selectedName = materail.name;
                    selectIndex = 1;
                } catch (Exception e) {
                    Log.e("TextColorAdapter", "selectTextColor: " + e);
                }
            }
        } else {
            // An empty color marks the picker entry.
            selectedName = "icon_color.webp";
        }
        notifyDataSetChanged();
        return selectIndex;
    }

    /**
     * The picker entry leaves the previous selection marked, while the listener still gets its
     * position.
     */
    private void selectItem(int itemPosition) {
        if (!"icon_color.webp".equalsIgnoreCase(materials.get(itemPosition).name))
            selectedName = materials.get(itemPosition).name;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemType(itemPosition, ItemType.TEXT_MATERAIL);
        }
    }

    /**
     * Gives 0 when nothing matches, the same as when item 0 is selected.
     */
    public int getSelectedIndex() {
        int selectedIndex = 0;
        for (Materail item : materials) {
            if (item != null && selectedName != null) {
                if (selectedName.equals(item.name)) {
                    selectedIndex = materials.indexOf(item);
                    break;
                }
            }
        }
        return selectedIndex;
    }

    public class TextColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView selectIcon;
        ImageView defaultIcon;
        ImageView thumbnail;
        ImageView maskIcon;
        DonutProgress progress;
        Materail material;

        public TextColorViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_image);
            defaultIcon = itemView.findViewById(R.id.iv_default);
            maskIcon = itemView.findViewById(R.id.iv_mask);
            progress = itemView.findViewById(R.id.donut_progress);
            selectIcon = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int) (ScreenUtil.getScreenWidth() / 6f);
            itemView.setLayoutParams(layoutParams);
        }

        public void bind(Materail materail, int position) {
            if (materail != null) {
                itemView.setVisibility(View.VISIBLE);
                this.material = materail;

                // Checked in order: lowercase white, any "#" colour, then the picker by name. An
                // uppercase "#FFFFFF" gets tinted white.
                if (materail.group.equals("Color")) {
                    thumbnail.setVisibility(View.VISIBLE);
                    defaultIcon.setVisibility(View.INVISIBLE);
                    if ("#ffffff".equals(materail.name)) {
                        thumbnail.setImageResource(R.drawable.shape_rect_white);
                    } else if (materail.name.startsWith("#")) {
                        Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.shape_rect_black);
                        // Multiply 0 and add colour turn the black shape into a solid fill of that
                        // colour.
                        ColorFilter filter = new LightingColorFilter(0, Color.parseColor(materail.name));
                        drawable.setColorFilter(filter);
                        thumbnail.setImageDrawable(drawable);
                    } else if ("icon_color.webp".equals(materail.name)) {
                        thumbnail.setImageResource(R.drawable.selector_color_group);
                    }
                } else {
                    try {
                        // Opened only to test that the asset exists; IOException sends the cell to
                        // the download path.
                        InputStream is = MyApplication.appContext.getAssets().open("materail/thumbnail/" + materail.name);
                        is.close();
                        String thumbnailPath = "file:///android_asset/materail/thumbnail/" + materail.name;
                        Glide.with(MyApplication.appContext).load(thumbnailPath).into(thumbnail);
                        thumbnail.setVisibility(View.VISIBLE);
                        defaultIcon.setVisibility(View.INVISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        DownloadState downloadState = ResManager.getInstance().getThumbnailMaterialState(materail.name);
                        if (downloadState == DownloadState.SUCCESS) {
                            Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailMaterialFile(materail.name).getPath()).into(thumbnail);
                            thumbnail.setVisibility(View.VISIBLE);
                            defaultIcon.setVisibility(View.INVISIBLE);
                        } else {
                            thumbnail.setVisibility(View.INVISIBLE);
                            defaultIcon.setVisibility(View.VISIBLE);
                            // Only FAIL starts a thumbnail download; other states keep the
                            // placeholder until a payload 1 refresh.
                            if (downloadState == DownloadState.FAIL) {
                                ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(materail.name, 4));
                            }
                        }
                    }
                }
                // The picker at position 0 never shows the mark. Other selected rows store their
                // mark in selectedIcon for payload 0 to clear.
                if (materail.name != null && materail.name.equals(selectedName)) {
                    if (materail.group.equals("Color") && position == 0) {
                        selectIcon.setVisibility(View.INVISIBLE);
                    } else {
                        selectIcon.setVisibility(View.VISIBLE);
                        selectedIcon = selectIcon;
                    }
                } else {
                    selectIcon.setVisibility(View.GONE);
                }

                // Reset for recycled holders; only ING shows the mask and percentage.
                progress.setVisibility(View.INVISIBLE);
                maskIcon.setVisibility(View.INVISIBLE);
                if (materail.config != null) {
                    if (materail.config.downloadState == DownloadState.SUCCESS) {
                        progress.setVisibility(View.INVISIBLE);
                        maskIcon.setVisibility(View.INVISIBLE);
                    } else if (materail.config.downloadState == DownloadState.FAIL) {
                        progress.setVisibility(View.INVISIBLE);
                        maskIcon.setVisibility(View.INVISIBLE);
                    } else if (materail.config.downloadState == DownloadState.ING) {
                        progress.setVisibility(View.VISIBLE);
                        maskIcon.setVisibility(View.VISIBLE);
                        progress.setProgress(materail.config.getPercent());
                        progress.setText(materail.config.getPercent() + "%");
                    }
                }

            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The index comes from the tag set in bindViewHolder.
            int selectIndex = (int) v.getTag();
            if (materials == null) return;
            if (selectIndex < 0 || selectIndex >= materials.size()) return;
            if (materials.get(selectIndex) == null) return;

            Materail materail = materials.get(selectIndex);
            // The state checks below read materail.config directly, so they depend on this call
            // leaving it non-null.
            if (materail.config == null) {
                ConfigManager.getInstance().updateMaterialDownloadState(materail);
            }

            clickedName = materail.name;
            // Every click is logged with group and name, before the download state decides what
            // happens.
            if (materail.group != null && materail.name != null) {
                EventTracker.logContentEvent("资源使用情况", "素材点击情况_材质_" + materail.group + "_" + materail.name);
            }

            if (materail.config.downloadState == DownloadState.SUCCESS) {
                selectItem(selectIndex);
            } else if (materail.config.downloadState == DownloadState.ING) {
                return;
            } else if (materail.config.downloadState == DownloadState.FAIL) {
                // Set to ING before the download starts, so further clicks return early until it
                // finishes.
                materail.config.downloadState = DownloadState.ING;
                maskIcon.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(materail.config.getPercent());
                progress.setText(materail.config.getPercent() + "%");
                ResManager.getInstance().downloadMaterial(materail.config);
            }
        }
    }
}
