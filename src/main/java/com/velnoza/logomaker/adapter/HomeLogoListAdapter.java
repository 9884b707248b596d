/*
 * Feeds the home screen list. Adapter position 0 is a header, and every later position shows one
 * template group: a title plus a horizontal list of templates. Adapter positions are therefore one
 * ahead of indexes into templateGroups. Holders currently attached to the window are kept in
 * holders. Outside calls reach only those holders, matched by group name ignoring case. Each group
 * holder logs a display event for templates as they scroll into view, at most once per template
 * until clearReportedTemplates runs.
 */
package com.velnoza.logomaker.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.TemplateGroup;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.VipManager;
import com.prilaren.googleanalysis.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class HomeLogoListAdapter extends RecyclerView.Adapter {
    /**
     * Receives (group index, template index) on a template click; may be null.
     */
    private OnTemplateClickListener listener;
    private List<TemplateGroup> templateGroups;
    /**
     * Holds only holders attached to the window: added on attach and removed on detach.
     */
    private ArrayList<ViewHolder> holders = new ArrayList<>();
    private Activity activity;

    public HomeLogoListAdapter(Activity activity, OnTemplateClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * position indexes templateGroups, not the adapter. Only the first attached holder whose
     * groupName matches is refreshed. A null list or an out-of-range position is caught and
     * logged.
     */
    public void notifyDataChanged(int position, int index) {
        try {
            TemplateGroup group = templateGroups.get(position);
            Log.e("HomeLogoListAdapter", "notifyDataChanged: " + group.name);
            for (ViewHolder holder : holders) {
                if (group.name.equalsIgnoreCase(holder.groupName)) {
                    holder.refreshAdapter();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("HomeLogoListAdapter", "notifyDataChanged: " + e.getMessage());
        }
    }

    public void refreshAllHolders() {
        for (ViewHolder holder : holders) {
            holder.refreshAdapter();
        }
    }

    public void setTemplateGroups(List<TemplateGroup> templateGroups) {
        // Null or empty input is ignored, so the groups shown before stay in place.
        if (templateGroups == null || templateGroups.size() <= 0) {
            return;
        }
        this.templateGroups = templateGroups;
        notifyDataSetChanged();
    }

    public List<TemplateGroup> getTemplateGroups() {
        return this.templateGroups;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            holders.add(viewHolder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            holders.remove(viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is itself a layout resource id, so it is inflated directly.
        View view = inflater.inflate(viewType, parent, false);
        if (viewType == R.layout.item_header_home) {
            return new HeaderViewHolder(view);
        } else if (viewType == R.layout.item_home_logo_list) {
            return new ViewHolder(view);
        }
        // Any other view type also falls back to a group holder.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        }
        // Subtracting one skips the header: adapter position 1 maps to templateGroups index 0.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindGroup(position - 1);
        }
    }

    /**
     * Uses the same name matching as notifyDataChanged. It makes the matching on-screen holder log
     * its visible templates; errors are only logged.
     */
    public void sendGaEvent(int position) {
        try {
            TemplateGroup group = templateGroups.get(position);
            for (ViewHolder holder : holders) {
                if (group.name.equalsIgnoreCase(holder.groupName)) {
                    holder.sendVisibleGaEvents();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("HomeLogoListAdapter", "sendGaEvent: " + e.getMessage());
        }
    }

    public void clearReportedTemplates() {
        for (ViewHolder holder : holders) {
            holder.clearReported();
        }
    }

    @Override
    public int getItemCount() {
        if (templateGroups != null) {
            // The extra item is the header. With no groups the count is 1 and only the header
            // shows.
            return templateGroups.size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.item_header_home;
        } else {
            return R.layout.item_home_logo_list;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind() {
            // The header has no data to bind
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.rvTemplates)
        RecyclerView recyclerView;

        /**
         * Set in bindGroup. It serves both as the key for the outer lookups and as part of the
         * event label.
         */
        public String groupName;
        private List<String> templates = new ArrayList<>();
        /**
         * Template ids already logged. This is what keeps each display event to once until
         * clearReported.
         */
        private List<String> reportedTemplates = new ArrayList<>();
        private TemplateAdapter templateAdapter;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * position is already a templateGroups index. Each bind builds a new TemplateAdapter and
         * LinearLayoutManager. The click callback captures this group index, so the listener gets
         * it paired with the tapped template index.
         */
        void bindGroup(int position) {
            TemplateGroup group = templateGroups.get(position);
            // A null group leaves the holder showing whatever it was bound to before.
            if (group == null) return;
            groupName = group.name;
            tvName.setText(group.name);
            // templates refers to the group's own list and is later read by position in
            // sendVisibleGaEvents.
            templates = group.templates;
            templateAdapter = new TemplateAdapter(activity, new TemplateAdapter.OnTemplateClickListener() {
                @Override
                public void onTemplateClicked(int templateIndex) {
                    if (listener != null) {
                        listener.onTemplateClick(position, templateIndex);
                    }
                }
            });
            templateAdapter.setNames(group.templates);
            LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(templateAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Every scroll state change (drag start, settling, idle) rechecks which
                    // templates are visible.
                    sendVisibleGaEvents();
                }
            });
        }

        public void refreshAdapter() {
            if (templateAdapter != null) {
                templateAdapter.notifyDataSetChanged();
            }
        }

        public void clearReported() {
            if (reportedTemplates != null) {
                reportedTemplates.clear();
            }
        }

        public void sendVisibleGaEvents() {
            // Logs a display event once for each visible template not yet reported
            if (recyclerView == null) return;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) return;
            // The cast depends on the LinearLayoutManager installed in bindGroup.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibility = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibility = linearLayoutManager.findLastVisibleItemPosition();
            if (firstVisibility == RecyclerView.NO_POSITION || lastVisibility == RecyclerView.NO_POSITION)
                return;
            // When first equals last, as with a single visible item, nothing is logged.
            if (firstVisibility >= lastVisibility) return;
            for (int pos = firstVisibility; pos <= lastVisibility; pos++) {
                // Visible positions past the end of templates are skipped.
                if (templates != null && templates.size() > pos && pos >= 0) {
                    try {
                        String template = templates.get(pos);
                        // The template id becomes a config file name, e.g. "12" gives
                        // "logo12.json".
                        String templateName = "logo" + template + ".json";
                        Template templateBean =
                                ConfigManager.getInstance().loadLogoTemplate(templateName);
                        // The template's VIP level is built into the event label.
                        int showType = VipManager.getInstance().getTemplateVipLevel(templateBean);
                        // A template already in reportedTemplates is not logged again. The lookups
                        // above still run for it.
                        if (template != null && reportedTemplates != null && !reportedTemplates.contains(template)) {
                            EventTracker.logTypedEvent("资源使用情况",
                                    "logokita_模板_首页_" + groupName + "_" + template + "_"
                                            + showType + "_展示",
                                    "1.3");
                            reportedTemplates.add(template);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * groupIndex indexes templateGroups (the adapter position minus one); groupItemIndex is the
     * position within that group.
     */
    public interface OnTemplateClickListener {
        void onTemplateClick(int groupIndex, int groupItemIndex);
    }


}
