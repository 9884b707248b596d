/*
 * Lists custom categories in cells that are each a third of the screen wide, and tracks the
 * selection by title rather than by position. The first category is selected when the adapter is
 * built and again on resetSelection. Binding loads each cell's selected or default image from the
 * custom asset folder according to a case-insensitive title match. A click stores the tapped title
 * and redraws all cells, and callers read the choice through getSelectedTitle, since no listener
 * is called.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.CustomCategory;
import com.velnoza.logomaker.util.ScreenUtil;

import java.util.List;

public class CustomCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomCategory> categories;
    /**
     * Compared ignoring case, so every category whose title matches is drawn as selected.
     */
    private String selectedTitle;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((CustomCategoryHolder) viewHolder, position);
    }

    public String getSelectedTitle() {
        return selectedTitle;
    }

    /**
     * With a null or empty list the previous title is kept, but the cells are still redrawn.
     */
    public void resetSelection() {
        if (categories != null && categories.size() > 0) {
            selectedTitle = categories.get(0).title;
        }
        notifyDataSetChanged();
    }

    public CustomCategoryAdapter(List<CustomCategory> categories, Context context) {
        this.categories = categories;
        this.context = context;
        if (categories != null && categories.size() > 0) {
            selectedTitle = categories.get(0).title;
        }
    }

    public CustomCategoryHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_custom_category, parent, false);
        return new CustomCategoryHolder(itemView);
    }

    public void bindHolder(CustomCategoryHolder groupHolder, int position) {
        CustomCategory item = categories.get(position);
        // The position stored in the tag is what onClick reads to find the tapped category.
        groupHolder.itemView.setTag(position);
        groupHolder.bindCategory(item, position);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public class CustomCategoryHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView imageView;
        private ImageView selectIcon;
        private TextView titleText;
        private CustomCategory category;

        public CustomCategoryHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            selectIcon = itemView.findViewById(R.id.iv_select);
            titleText = itemView.findViewById(R.id.tv_name);
            // The holder is its own click listener and is set once per created view, not on every
            // bind.
            itemView.setOnClickListener(this);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // For example, a 1080-pixel-wide screen gives 360-pixel cells; the params come from
            // inflating against the parent.
            params.width = (int) (ScreenUtil.getScreenWidth() / 3f);
            itemView.setLayoutParams(params);
        }

        public void bindCategory(CustomCategory item, int position) {
            // A null entry hides the cell, and the next non-null bind makes it visible again.
            if (item == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            category = item;
            titleText.setText(item.title);
            if (item.title.equalsIgnoreCase(selectedTitle)) {
                Glide.with(MyApplication.appContext)
                        .load("file:///android_asset/custom/" + item.selectImage)
                        .into(imageView);
                selectIcon.setVisibility(View.VISIBLE);
                titleText.setSelected(true);
            } else {
                Glide.with(MyApplication.appContext)
                        .load("file:///android_asset/custom/" + item.defaultImage)
                        .into(imageView);
                selectIcon.setVisibility(View.INVISIBLE);
                titleText.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in bindHolder and is checked against the current
            // list before use.
            int position = (int) v.getTag();
            if (categories == null || position < 0 || position >= categories.size()) {
                return;
            }
            if (categories.get(position) == null) {
                return;
            }
            selectedTitle = categories.get(position).title;
            // A full redraw is needed so the previously selected cell also switches back to its
            // default image.
            notifyDataSetChanged();
        }
    }
}
