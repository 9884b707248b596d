/*
 * Shows color swatches for a text stroke: the first row is drawn as a disk icon and the rest as
 * tinted squares. The selection is held as a name in selectedName, and each bind compares the
 * row's name with it to show the check mark. A tap goes from the view holder to selectPosition,
 * which records the name, redraws every row and reports the position to the listener as
 * TEXT_STROKE. selectColor lets outside code select a color string, adding it as a custom swatch
 * at index 1 when no item matches.
 */
package com.velnoza.logomaker.adapter;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter2 extends RecyclerView.Adapter<ColorAdapter2.ColorViewHolder> {
    private List<Materail> colors;
    private ItemTypeListener listener;
    private String selectedName;
    private String clickedName;
    private View defaultItemView;

    public void setItemListener(ItemTypeListener listener) {
        this.listener = listener;
    }

    /**
     * The list is copied, so the removals and insertion in selectColor never change the caller's
     * list.
     */
    public ColorAdapter2(List<Materail> colors) {
        if (colors != null) {
            this.colors = new ArrayList<>(colors);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_stroke_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        Materail material = colors.get(position);
        holder.itemView.setTag(position);
        holder.bind(material, position);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public List<Materail> getColors() {
        return colors;
    }

    /**
     * Returns the index of the matching swatch, 1 when the color had to be inserted, and 0 when
     * color is null or the first item's group is not "Color". The second case returns before any
     * redraw.
     */
    public int selectColor(String color) {
        int result = 0;
        if (color != null) {

            try {
                // Before searching, every item between index 0 and the first entry named "#FFFFFF"
                // (any case) is removed, which drops custom colors added by earlier calls. If no
                // such entry exists, removal goes on until get(1) runs past the end. That
                // exception is swallowed, as is one from an empty list or a null name.
                if ("Color".equalsIgnoreCase(colors.get(0).group)) {
                    while (!colors.get(1).name.equalsIgnoreCase(String.format("#%06X", (0xFFFFFF & 0xFFFFFF)))) {
                        colors.remove(1);
                    }
                } else {
                    return 0;
                }
            } catch (Exception e) {

            }

            result = -1;
            for (Materail item : colors) {
                if (item != null && item.name != null) {
                    try {
                        // A match is either the same string or the item's parsed color written as
                        // a decimal int. For example, "-16776961" matches an item named "#0000FF",
                        // because parseColor gives 0xFF0000FF.
                        if (color.equals(item.name) ||
                                String.valueOf(Color.parseColor(item.name)).equals(color)) {
                            result = colors.indexOf(item);
                            break;
                        }
                    } catch (Exception e) {
                        // Names that parseColor rejects are skipped and the search goes on.
                        e.printStackTrace();
                    }
                }
            }

            if (result != -1) {
                if (result < colors.size())
                    selectedName = colors.get(result).name;
            } else {
                // An unmatched color becomes a free "Color" swatch at index 1, just after the
                // first item, and is selected.
                Materail material =  new Materail();
                // For example, "-16776961" or "#0000FF" gives "#0000FF". Any other string throws
                // IllegalArgumentException.
                material.name = String.format("#%06X", (0xFFFFFF & (color.startsWith("#") ? Color.parseColor(color) : Integer.parseInt(color))));
                material.group = "Color";
                material.free = true;
                colors.add(1, material);
                result = 1;

                selectedName = material.name;
            }
        }

        notifyDataSetChanged();

        return result;
    }

    /**
     * The name rather than the position is stored, and bind and indexOfSelected both find the
     * selection through that name.
     */
    private void selectPosition(int position) {
        selectedName = colors.get(position).name;
        notifyDataSetChanged();
        if (listener != null)
            listener.onItemType(position, ItemType.TEXT_STROKE);
    }

    /**
     * Returns the first index whose name equals selectedName, or 0 when nothing is selected or no
     * name matches. A result of 0 therefore cannot tell the first item from a miss.
     */
    public int indexOfSelected() {
        int pos = 0;
        for (Materail item : colors) {
            if (item != null && selectedName != null && selectedName.equals(item.name)) {
                pos = colors.indexOf(item);
                break;
            }
        }

        return pos;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView diskImage;
        ImageView colorImage;
        ImageView selectedMark;
        Materail material;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);

            diskImage = (ImageView) itemView.findViewById(R.id.iv_disk);
            colorImage = (ImageView) itemView.findViewById(R.id.iv_image);
            selectedMark = (ImageView) itemView.findViewById(R.id.iv_select);

            itemView.setOnClickListener(this);
        }

        public void bind(Materail material, int position) {
            // Position 0 always shows the disk icon instead of a color square, whatever its
            // material.
            if (position == 0) {
                diskImage.setVisibility(View.VISIBLE);
                colorImage.setVisibility(View.GONE);
                defaultItemView = itemView;
            } else {
                diskImage.setVisibility(View.GONE);
                colorImage.setVisibility(View.VISIBLE);
            }

            if (material != null) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                // A null material hides the whole row; the icon visibility above has still been
                // set.
                itemView.setVisibility(View.GONE);
                return;
            }

            this.material = material;

            if (material.group.equals("Color")) {
                // Only the exact lowercase "#ffffff" gets the white shape; any other name starting
                // with "#" tints the black shape.
                if ("#ffffff".equals(material.name)) {
                    colorImage.setImageResource(R.drawable.shape_rect_white);
                } else if (material.name.startsWith("#")) {
                    Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.shape_rect_black);
                    // With a multiplier of 0 and the color as the added term, each pixel's RGB
                    // becomes the swatch color while the shape keeps its alpha. For example,
                    // "#336699" turns the black rectangle 0x336699.
                    drawable.setColorFilter(new LightingColorFilter(0, Color.parseColor(material.name)));
                    colorImage.setImageDrawable(drawable);
                }
            }

            if (material.name != null && material.name.equals(selectedName)) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (colors == null || colors.get(position) == null)
                return;

            Materail color = colors.get(position);

            // A material without a config is passed to ConfigManager to update its download state
            // before it is selected.
            if (color.config == null) {
                ConfigManager.getInstance().updateMaterialDownloadState(color);
            }

            clickedName = color.name;

            selectPosition(position);
        }
    }
}
