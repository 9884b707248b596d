/*
 * Shows colour swatches in a RecyclerView and tracks the selection by name rather than index, so
 * the mark follows a colour when entries are inserted or removed. selectColor sets the selection
 * from a stored colour string, pruning and inserting entries as needed. A row click goes from
 * ColorViewHolder.onClick to selectIndex, which stores the name, redraws every row and tells the
 * ItemTypeListener. Each bind compares its entry's name with selectedName to show or hide the
 * check mark.
 */
package com.velnoza.logomaker.adapter;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {

    private List<Materail> materials;
    private ItemTypeListener itemActionListener;
    private String selectedName;
    private String clickedName;

    private View selectedView;

    /**
     * Copies the given list, so the inserts and removals in selectColor do not touch the caller's
     * list; a null argument leaves materials null.
     */
    public ColorAdapter(List<Materail> materials) {
        if (materials != null) {
            this.materials = new ArrayList<>(materials);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ColorAdapter.ColorViewHolder viewHolder = createColorHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorAdapter.ColorViewHolder thisHolder = (ColorAdapter.ColorViewHolder) holder;
        bindViewHolder(thisHolder, position);
    }

    public void setItemActionListener(ItemTypeListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_stroke_color, parent, false);

        ColorViewHolder viewHolder = new ColorViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Stores the position as the row's tag, which onClick reads back to find the entry.
     */
    public void bindViewHolder(ColorViewHolder holder, int position) {
        Materail materail = materials.get(position);
        holder.itemView.setTag(position);
        holder.bind(materail, position);
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    public List<Materail> getMaterials() {
        return materials;
    }

    /**
     * Returns 0 when defaultColor is null or the first entry is not in the "Color" group.
     * Otherwise it returns the index of a matching entry, or 1 after inserting a new custom entry.
     * An entry matches on its exact name or on the decimal int of its parsed colour, so "-65536"
     * matches "#FF0000".
     */
    public int selectColor(String defaultColor) {
        int result = 0;
        if (defaultColor != null) {
            // Entry 0 is the disk tile, and custom colours sit between it and "#FFFFFF". If the
            // list runs out before a white entry, the exception is swallowed and the search below
            // still runs.
            try {
                Materail first = materials.get(0);
                if (!"Color".equalsIgnoreCase(first.group)) {
                    return 0;
                }
                // drop the custom colors inserted before the white entry
                while (!materials.get(1).name.equalsIgnoreCase(String.format("#%06X", 0xFFFFFF))) {
                    materials.remove(1);
                }
            } catch (Exception ex) {
            }
            result = -1;
            for (Materail r : materials) {
                if (r == null || r.name == null) {
                    continue;
                }
                try {
                    // Color.parseColor throws on names that are not colours; those entries are
                    // logged and skipped.
                    if (defaultColor.equals(r.name) || String.valueOf(Color.parseColor(r.name)).equals(defaultColor)) {
                        result = materials.indexOf(r);
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (result == -1) {
                // No entry matched, so the colour becomes a new swatch at index 1, just after the
                // disk tile, and is selected.
                Materail custom = new Materail();
                // Masks the alpha off, so the decimal string "-65536" becomes "#FF0000". A value
                // that is not a number is read as a colour name with Color.parseColor.
                int colorValue;
                try {
                    colorValue = Integer.parseInt(defaultColor);
                } catch (NumberFormatException ex) {
                    colorValue = Color.parseColor(defaultColor);
                }
                custom.name = String.format("#%06X", colorValue & 0xFFFFFF);
                custom.group = "Color";
                custom.free = true;
                materials.add(1, custom);
                result = 1;
                selectedName = custom.name;
            } else if (result < materials.size()) {
                selectedName = materials.get(result).name;
            }
        }
        // Redraws every row so the check mark moves, even when the selection did not change.
        notifyDataSetChanged();
        return result;
    }

    /**
     * Reached only from a row click, and reported to the listener as ItemType.TEXT_SHADOW.
     */
    private void selectIndex(int index) {
        selectedName = materials.get(index).name;
        notifyDataSetChanged();
        if (itemActionListener != null) {
            itemActionListener.onItemType(index, ItemType.TEXT_SHADOW);
        }
    }

    /**
     * Returns the first index whose name equals selectedName, or 0 when nothing matches or nothing
     * is selected.
     */
    public int getSelectedIndex() {
        int result = 0;
        for (Materail r : materials) {
            if (r != null && selectedName != null && selectedName.equals(r.name)) {
                result = materials.indexOf(r);
                break;
            }
        }
        return result;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Materail materail;
        ImageView diskImage;
        ImageView imageView;
        ImageView selectImage;

        public ColorViewHolder(View itemView) {
            super(itemView);
            diskImage = (ImageView) itemView.findViewById(R.id.iv_disk);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            selectImage = (ImageView) itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        public void bind(Materail materail, int position) {
            // Row 0 shows the disk image instead of a swatch.
            if (position == 0) {
                diskImage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                selectedView = itemView;
            } else {
                diskImage.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            if (materail != null) {
                itemView.setVisibility(View.VISIBLE);
                this.materail = materail;

                //设置图片
                if (materail.group.equals("Color")) {
                    // Only the exact lower-case "#ffffff" gets the white shape; any other hex
                    // name, including "#FFFFFF", takes the tint path below.
                    if ("#ffffff".equals(materail.name)) {
                        imageView.setImageResource(R.drawable.shape_rect_white);
                    } else if (materail.name.startsWith("#")) {
                        Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.shape_rect_black);
                        // A multiplier of 0 removes the black shape's own RGB and the add term
                        // replaces it, so the swatch takes on the parsed colour and keeps its
                        // alpha.
                        LightingColorFilter filter = new LightingColorFilter(0, Color.parseColor(materail.name));
                        drawable.setColorFilter(filter);
                        imageView.setImageDrawable(drawable);
                    }
                }
                if (materail.name != null && materail.name.equals(selectedName)) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }
            } else {
                itemView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // The tag holds the adapter position at the time of the last bind.
            int position = (int) v.getTag();
            if (materials == null || materials.get(position) == null) {
                return;
            }
            Materail materail = materials.get(position);
            // Entries without a config have their download state filled in by ConfigManager before
            // selection.
            if (materail.config == null) {
                ConfigManager.getInstance().updateMaterialDownloadState(materail);
            }

            clickedName = materail.name;
            selectIndex(position);
        }

    }

}
