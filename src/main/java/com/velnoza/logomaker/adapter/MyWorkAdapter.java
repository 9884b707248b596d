/*
 * Lists saved works as square cover thumbnails, three per row, and supports a multi-select mode.
 * workNames and templates are parallel lists indexed by adapter position, and each item view
 * carries its position as a tag for the click handlers. A long click outside selection mode tells
 * the listener to enter selection and selects that item, and in selection mode a click toggles the
 * item. Selection changes rebind with a payload, which updates only the select icon and leaves the
 * cover alone. Outside selection mode a click is forwarded as ItemType.MYWORK.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.WorkViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private ItemTypeListener itemClickListener;
    private List<String> workNames;
    private List<Template> templates;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    private boolean selectionMode = false;
    /**
     * selectedNames and selectedTemplates change together, so an item at the same position is
     * added to or removed from both.
     */
    private List<String> selectedNames;
    private List<Template> selectedTemplates;
    private OnSelectionChangeListener selectionListener;
    private int itemWidth;
    private int itemHeight;

    public MyWorkAdapter(List<String> workNames, List<Template> templates, Context context) {
        this.workNames = workNames;
        this.templates = templates;
        this.context = context;
        selectedNames = new ArrayList<>();
        selectedTemplates = new ArrayList<>();
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
    }

    public void setOnItemClickListener(ItemTypeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Leaving selection mode clears both selection lists, while entering it keeps any current
     * selection; no notify is sent, so the caller must refresh the views.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedNames.clear();
            selectedTemplates.clear();
        }
    }

    /**
     * Returns the adapter's own list, so later selection changes show through it.
     */
    public List<String> getSelectedNames() {
        return selectedNames;
    }

    public List<Template> getSelectedTemplates() {
        return selectedTemplates;
    }

    @Override
    public WorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id, because getItemViewType returns
        // R.layout.item_my_work.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Three columns share the screen width minus a 57 dip margin; if dipToPx(57f) gives 171 on
        // a 1080 px screen, each item is (1080 - 171) / 3 = 303 px square.
        layoutParams.width = (DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(57f)) / 3;
        layoutParams.height = layoutParams.width;
        // The size is stored so that bind can resize the Picasso load to the cell; every holder
        // gets the same value.
        itemWidth = layoutParams.width;
        itemHeight = layoutParams.height;
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new WorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WorkViewHolder viewHolder, int position) {
        try {
            // The cover file name comes from the work name: every "work" is replaced by "cover"
            // and ".jpg" is appended, so "work5" becomes "cover5.jpg".
            String name = workNames.get(position).replace("work", "cover") + ".jpg";
            // The position tag is what onClick and onLongClick read to find the item.
            viewHolder.itemView.setTag(Integer.valueOf(position));
            viewHolder.bind(name, templates.get(position), position);
        } catch(Exception e) {
            Log.e("TAG", "onBindViewHolder: ");
        }
    }

    @Override
    public void onBindViewHolder(WorkViewHolder holder, int position, List<Object> payloads) {
        // An empty payload means a full bind; any payload means only selection state changed, so
        // the image is not reloaded.
        if (payloads.isEmpty()) {
            Log.e("onBindViewHolder", "mywork");
            onBindViewHolder(holder, position);
        } else {
            if (selectionMode) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                if (selectedNames.contains(workNames.get(position))) {
                    holder.selectIcon.setSelected(true);
                } else {
                    holder.selectIcon.setSelected(false);
                }
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (workNames == null) return 0;
        return workNames.size();
    }

    @Override
    public void onClick(View view) {
        try {
            // The position comes from the tag set in onBindViewHolder, so an unbound view throws
            // here and is logged by the catch.
            int position = (Integer) view.getTag();
            if (selectionMode) {
                // Membership is tested by work name, and the template at the same position is
                // removed or added alongside it.
                if (selectedNames.contains(workNames.get(position))) {
                    selectedNames.remove(workNames.get(position));
                    selectedTemplates.remove(templates.get(position));
                } else {
                    selectedNames.add(workNames.get(position));
                    selectedTemplates.add(templates.get(position));
                }
                // Payload 1 routes the rebind through the partial path, which only updates the
                // select icon.
                notifyItemChanged(position, 1);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemType(position, ItemType.MYWORK);
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "onClick: " + e);
        }
    }

    /**
     * Replaces the selection with all items or with none, then redraws every row with a full bind.
     */
    public void selectAll(boolean selectAll) {
        selectedNames.clear();
        selectedTemplates.clear();
        if (selectAll) {
            selectedNames.addAll(workNames);
            selectedTemplates.addAll(templates);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            int index = (Integer) view.getTag();
            // Handled only outside selection mode; this method never sets selectionMode itself,
            // which changes only through setSelectionMode.
            if (!selectionMode) {
                if (selectionListener != null) {
                    selectionListener.onSelectionModeEnter();
                }
                if (!selectedNames.contains(workNames.get(index))) {
                    selectedNames.add(workNames.get(index));
                    selectedTemplates.add(templates.get(index));
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged();
                    }
                }
                notifyItemChanged(index, 1);
                // Returning true consumes the long click; in selection mode false is returned and
                // the event is left unconsumed.
                return true;
            }
        } catch (Exception e) {
            Log.e("TAG", "onClick: " + e);
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_my_work;
    }

    public class WorkViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockIcon;
        private ImageView selectIcon;

        public WorkViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_image);
            lockIcon = view.findViewById(R.id.lock);
            selectIcon = view.findViewById(R.id.iv_select);
        }

        public void bind(String name, Template template, int position) {
            // Covers are read from the .cover folder under FileUtil.logoKitDir.
            String imgPath = FileUtil.logoKitDir + ".cover/" + name;
            File file = new File(imgPath);
            com.squareup.picasso.Picasso.get().load(file)
                    .resize(itemWidth, itemHeight)
                    .into(coverImage);
            // Repeats the select-icon logic of the payload path so that a full bind also shows the
            // current selection.
            if (selectionMode) {
                selectIcon.setVisibility(View.VISIBLE);
                if (selectedNames.contains(workNames.get(position))) {
                    selectIcon.setSelected(true);
                } else {
                    selectIcon.setSelected(false);
                }
            } else {
                selectIcon.setVisibility(View.GONE);
            }
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged();
        void onSelectionModeEnter();
    }
}
