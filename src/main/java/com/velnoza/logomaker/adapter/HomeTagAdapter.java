/*
 * Shows a row of tags and highlights the one whose name matches selectedTag, which starts as
 * "All". Clicking a tag stores its name, redraws every item so the highlight moves, then notifies
 * the listener. Selection is held by name, not position, so it carries over through setTags when
 * the new list has a tag with the same name.
 */
package com.velnoza.logomaker.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.HomeTag;

import java.util.ArrayList;
import java.util.List;

public class HomeTagAdapter extends RecyclerView.Adapter {
    private OnTagSelectedListener listener;
    /**
     * Starts empty so getItemCount returns 0 before setTags is called.
     */
    private List<HomeTag> tags = new ArrayList<>();
    /**
     * The comparison ignores case, so a tag named "all" also starts selected.
     */
    private String selectedTag = "All";

    public void setTags(List<HomeTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupViewHolder((GroupViewHolder) holder, position);
    }

    public HomeTagAdapter(OnTagSelectedListener listener) {
        super();
        this.listener = listener;
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context, not the parent's.
        View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_tag_view, parent, false);
        return new GroupViewHolder(view);
    }

    public void bindGroupViewHolder(GroupViewHolder holder, int pos) {
        // Stores the position as the item view's tag.
        holder.itemView.setTag(Integer.valueOf(pos));
        holder.bindTag(pos);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_name)
        RelativeLayout rlName;
        @BindView(R.id.tvName)
        TextView tvName;


        public GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindTag(int pos) {
            HomeTag tag = tags.get(pos);
            if (tag == null) return;
            tvName.setText(tag.tagName);
            // Comparison ignores case, so every tag with the selected name is highlighted.
            if (!TextUtils.isEmpty(selectedTag) &&
                    selectedTag.equalsIgnoreCase(tag.tagName)) {
                rlName.setSelected(true);
                tvName.setSelected(true);
            } else {
                rlName.setSelected(false);
                tvName.setSelected(false);
            }
            // The click handler is replaced on each bind and captures the tag bound now.
            itemView.setOnClickListener(v -> onTagClicked(tag, v));
        }

        private void onTagClicked(HomeTag tag, View view) {
            HomeTagAdapter.this.selectedTag = tag.tagName;
            // A full refresh is needed because the previously selected item must lose its
            // highlight too.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onTagSelected(tag.tagName);
            }
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public interface OnTagSelectedListener {
        void onTagSelected(String tag);
    }
}
