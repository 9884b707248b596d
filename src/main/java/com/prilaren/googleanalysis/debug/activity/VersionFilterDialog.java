/*
 * A dialog that lists recorded app versions, each with a check control, and reports the checked
 * version strings to a FilterListener when OK is pressed. initViews wires the OK button, the
 * RecyclerView and its adapter. It then asks EventRecorder for the version records asynchronously
 * and posts the result to the view so the adapter is filled on the UI thread. The checked versions
 * are collected in selectedVersions as the user toggles entries.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.ResultCallback;
import com.prilaren.googleanalysis.debug.adapter.VersionFilterAdapter;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.resources.AppResources;

import java.util.LinkedList;
import java.util.List;

public class VersionFilterDialog extends Dialog{

    private RecyclerView recyclerView;
    private VersionFilterAdapter adapter;

    /**
     * Stays null until the first check event, so onConfirm receives null if the user never touched
     * a version.
     */
    private List<String> selectedVersions;
    private FilterListener listener;

    public VersionFilterDialog(Context context) {
        this(context, 0);
    }

    public VersionFilterDialog(Context context, int themeResId) {
        // Both constructors apply the AppResources Dialog style.
        super(context, AppResources.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.dialog_version_filter);

        // Must run after setContentView, because the findViewById calls need the inflated layout.
        initViews();
    }

    private void initViews() {
        findViewById(AppResources.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is notified.
                VersionFilterDialog.this.dismiss();
                if (listener != null) listener.onConfirm(selectedVersions);
            }
        });

        adapter = new VersionFilterAdapter();

        recyclerView = (RecyclerView) findViewById(AppResources.id.rv_versions);
        LinearLayoutManager mgr = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mgr);
        recyclerView.setAdapter(adapter);
        adapter.setOnVersionCheckListener(new VersionFilterAdapter.OnVersionCheckListener() {
            @Override
            public void onVersionChecked(VersionRecord versionRecord, boolean select) {
                // The list is created lazily. The contains check keeps a version from being added
                // twice, and unchecking removes its entry.
                if (selectedVersions == null) selectedVersions = new LinkedList<>();
                if (select && !selectedVersions.contains(versionRecord.version)) selectedVersions.add(versionRecord.version);
                else if (!select) selectedVersions.remove(versionRecord.version);
            }
        });


        // The callback may arrive off the main thread; posting to the RecyclerView moves the
        // adapter update onto the UI thread, and the null checks skip it if the views are gone.
        EventRecorder.getInstance().getVersionRecords(new ResultCallback<List<VersionRecord>>() {
            @Override
            public void onResult(final List<VersionRecord> result) {
                if (recyclerView == null) return;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) return;
                        adapter.setVersions(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public interface FilterListener {
        void onConfirm(List<String> versions);
    }

}
