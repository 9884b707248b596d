package com.prilaren.googleanalysis.debug.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.ResultCallback;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.googleanalysis.debug.service.FloatViewService;
import com.prilaren.resources.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Event debug switches: recording and the floating view on or off, and the recorded versions with
 * their events, filtered by version or searched by name. A ticked event is watched (pending): it
 * is recorded on every occurrence, not only the first.
 */
public class EventSelectActivity extends AppCompatActivity {
    private CheckBox recordingBox;
    private CheckBox floatBox;
    private EditText searchInput;
    private EventAdapter adapter;

    /**
     * Flattens the records into version and event rows on the worker thread, then shows them.
     */
    private final ResultCallback<List<VersionRecord>> listCallback = new ResultCallback<List<VersionRecord>>() {
        @Override
        public void onResult(List<VersionRecord> records) {
            final List<Object> rows = new ArrayList<>();
            if (records != null) {
                for (VersionRecord record : records) {
                    rows.add(record);
                    if (record.eventList != null) {
                        rows.addAll(record.eventList);
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setRows(rows);
                }
            });
        }
    };

    // The recorder keeps only weak references to these two, so the activity holds them.
    private final ResultCallback<Boolean> reloadCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean value) {
            EventRecorder.getInstance().getVersionRecords(listCallback);
        }
    };

    private final ResultCallback<Boolean> clearCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean value) {
            EventRecorder.getInstance().getVersionRecords(new ResultCallback<List<VersionRecord>>() {
                @Override
                public void onResult(List<VersionRecord> records) {
                    for (VersionRecord record : records) {
                        EventRecorder.getInstance().removePendingEventsByVersion(record.version);
                    }
                    listCallback.onResult(records);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_event_select);

        recordingBox = findViewById(AppResources.id.cb_recording);
        recordingBox.setChecked(EventRecorder.getInstance().isRecording());
        recordingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().setRecording(recordingBox.isChecked());
            }
        });

        floatBox = findViewById(AppResources.id.cb_float);
        floatBox.setChecked(EventRecorder.getInstance().isFloatDisplay());
        floatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFloatDisplay(floatBox.isChecked());
            }
        });

        searchInput = findViewById(AppResources.id.et_search);
        findViewById(AppResources.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().searchEvents(searchInput.getText().toString(), listCallback);
            }
        });
        findViewById(AppResources.id.tv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVersionFilter();
            }
        });
        findViewById(AppResources.id.tv_pend_newest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().activateFirstVersion(reloadCallback);
            }
        });
        findViewById(AppResources.id.tv_clear_pending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().clearActiveEvents(clearCallback);
            }
        });

        RecyclerView recyclerView = findViewById(AppResources.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new EventAdapter();
        recyclerView.setAdapter(adapter);

        // Sorted newest version first, which is the one activateFirstVersion takes.
        EventRecorder.getInstance().getVersionRecords(listCallback);
    }

    /**
     * The overlay needs the draw-over-apps permission; without it the settings screen opens and
     * the box stays off.
     */
    private void setFloatDisplay(boolean display) {
        if (display && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            floatBox.setChecked(false);
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
            return;
        }

        EventRecorder.getInstance().setFloatDisplay(display);
        Intent service = new Intent(this, FloatViewService.class);
        if (display) {
            startService(service);
        } else {
            stopService(service);
        }
    }

    private void showVersionFilter() {
        VersionFilterDialog dialog = new VersionFilterDialog(this);
        dialog.setListener(new VersionFilterDialog.FilterListener() {
            @Override
            public void onConfirm(List<String> versions) {
                EventRecorder.getInstance().filterVersionRecords(versions, listCallback);
            }
        });
        dialog.show();
    }

    /**
     * Ticking a version watches its events, unticking stops watching all of them.
     */
    private void onVersionChecked(VersionRecord record, boolean select) {
        record.activeEvents(select);
        if (select) {
            EventRecorder.getInstance().recordEvents(record.getActiveEvents());
        } else {
            EventRecorder.getInstance().removePendingEventsByVersion(record.version);
        }
        adapter.notifyDataSetChanged();
    }

    private void onEventChecked(VersionEvent event, boolean select) {
        event.active = select;
        if (select) {
            EventRecorder.getInstance().addPendingEvent(event);
        } else {
            EventRecorder.getInstance().removePendingEvent(event);
        }
    }

    /**
     * Rows are VersionRecord (a version heading, bold) or VersionEvent (one of its events).
     */
    private class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {
        private List<Object> rows = new ArrayList<>();

        void setRows(List<Object> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.layout.item_event_check, parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;

            ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(AppResources.id.cb_check);
            }

            void bind(final Object row) {
                if (row instanceof VersionRecord) {
                    final VersionRecord record = (VersionRecord) row;
                    checkBox.setText(record.version);
                    checkBox.setTypeface(null, Typeface.BOLD);
                    checkBox.setChecked(record.active);
                } else {
                    final VersionEvent event = (VersionEvent) row;
                    checkBox.setText("    " + event.event);
                    checkBox.setTypeface(null, Typeface.NORMAL);
                    checkBox.setChecked(event.active);
                }
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row instanceof VersionRecord) {
                            onVersionChecked((VersionRecord) row, checkBox.isChecked());
                        } else {
                            onEventChecked((VersionEvent) row, checkBox.isChecked());
                        }
                    }
                });
            }
        }
    }
}
