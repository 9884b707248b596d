package com.prilaren.googleanalysis.debug.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.resources.AppResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One check box per recorded version; each tick or untick goes to the listener.
 */
public class VersionFilterAdapter extends RecyclerView.Adapter<VersionFilterAdapter.ViewHolder> {
    private List<VersionRecord> versions;
    private Set<String> checkedVersions = new HashSet<>();
    private OnVersionCheckListener listener;

    /**
     * Copies the list, since the recorder keeps adding to its own list on its worker thread.
     */
    public void setVersions(List<VersionRecord> versions) {
        this.versions = versions != null ? new ArrayList<>(versions) : null;
        notifyDataSetChanged();
    }

    public void setOnVersionCheckListener(OnVersionCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.layout.item_event_check, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(versions.get(position));
    }

    @Override
    public int getItemCount() {
        return versions != null ? versions.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox versionBox;

        public ViewHolder(View itemView) {
            super(itemView);
            versionBox = itemView.findViewById(AppResources.id.cb_check);
        }

        public void bind(final VersionRecord record) {
            versionBox.setText(record.version);
            versionBox.setChecked(checkedVersions.contains(record.version));
            versionBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select = versionBox.isChecked();
                    if (select) {
                        checkedVersions.add(record.version);
                    } else {
                        checkedVersions.remove(record.version);
                    }
                    if (listener != null) {
                        listener.onVersionChecked(record, select);
                    }
                }
            });
        }
    }

    public interface OnVersionCheckListener {
        void onVersionChecked(VersionRecord versionRecord, boolean select);
    }
}
