/*
 * Shows font group names as selectable tabs. selectedIndex decides which tab is drawn as selected
 * when rows are bound. Taps and name lookups go through updateSelection, which rebinds all rows
 * and notifies the listener with ItemType.FONT_GROUP. setSelectedGroup changes the highlight
 * without notifying the listener.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.FontGroup;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.listener.ItemTypeListener;

import java.util.List;

public class FontGroupAdapter extends RecyclerView.Adapter {

    private List<FontGroup> groups;
    private Context context;
    private ItemTypeListener listener;

    private String selectedGroupName;

    /**
     * Compared with each row's position in bind to set the selected state. It is -1 after
     * selectGroupByName finds no match, so no tab is highlighted.
     */
    private int selectedIndex = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FontGroupViewHolder) holder, position);
    }

    public FontGroupAdapter(List<FontGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public void setListener(ItemTypeListener listener) {
        this.listener = listener;
    }

    public FontGroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_font_group, parent, false);
        return new FontGroupViewHolder(itemView);
    }

    public void bindViewHolder(@NonNull FontGroupViewHolder holder, int position) {
        FontGroup group = groups.get(position);
        holder.itemView.setTag(position);
        holder.bind(group, position);


    }

    /**
     * Rebinds all rows but does not call the listener, which suits selection driven from outside
     * the tab bar.
     */
    public void setSelectedGroup(int index) {
        selectedIndex = index;
        selectedGroupName = groups.get(index).group;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Returns the index of the first group whose name matches exactly, or -1. For example, with
     * groups A, B, C, current index 0 and the name "C", it selects 2 and notifies the listener. A
     * null or empty name returns -1 and changes nothing. An unmatched name clears the highlight
     * without notifying the listener.
     */
    public int selectGroupByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        int index = -1;
        for (FontGroup group : groups) {
            if (name.equals(group.group)) {
                index = groups.indexOf(group);
                break;
            }
        }

        if (index != -1) {
            updateSelection(index);
        }
        selectedIndex = index;

        return index;
    }

    private void updateSelection(int position) {
        Log.e("FontGroupAdapter", "selectGroup: " + position);
        // Re-selecting the current tab is ignored, so the listener is called only when the
        // selection really changes.
        if (position == selectedIndex) {
            return;
        }
        selectedIndex = position;
        selectedGroupName = groups.get(position).group;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemType(position, ItemType.FONT_GROUP);
        }
    }

    public class FontGroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RelativeLayout rootLayout;

        public FontGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_name);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
        }

        public void bind(FontGroup group, int position) {
            // Groups that are null or have an empty name get no text, selected state or click
            // handler from this bind.
            if (group != null && !TextUtils.isEmpty(group.group)) {
                if (selectedIndex == position) {
                    rootLayout.setSelected(true);
                    nameText.setSelected(true);
                } else {
                    rootLayout.setSelected(false);
                    nameText.setSelected(false);
                }
                nameText.setText(group.group);

                itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the position captured when the row was bound.
                                updateSelection(position);
                            }
                        }
                );
            }
        }

    }

}
