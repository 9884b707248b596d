package com.prilaren.googleanalysis.debug.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.ResultCallback;
import com.prilaren.googleanalysis.debug.bean.EventRecord;
import com.prilaren.resources.AppResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recorded events, newest first; opened from the floating view.
 */
public class EventBrowseActivity extends AppCompatActivity {
    private RecordAdapter adapter;

    private final ResultCallback<List<EventRecord>> listCallback = new ResultCallback<List<EventRecord>>() {
        @Override
        public void onResult(final List<EventRecord> records) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setRecords(records);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_event_browse);

        findViewById(AppResources.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(AppResources.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both run on the recorder's one worker thread, so the reload sees the cleared list.
                EventRecorder.getInstance().clearRecords();
                EventRecorder.getInstance().getEventRecords(listCallback);
            }
        });

        RecyclerView recyclerView = findViewById(AppResources.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);

        EventRecorder.getInstance().getEventRecords(listCallback);
    }

    private static class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
        private List<EventRecord> records = new ArrayList<>();
        private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        void setRecords(List<EventRecord> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.layout.item_event_record, parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            EventRecord record = records.get(position);
            holder.eventView.setText(record.event);
            holder.timeView.setText(dateFormat.format(new Date(record.recordTime)) + "  " + record.version);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView eventView;
            private TextView timeView;

            ViewHolder(View itemView) {
                super(itemView);
                eventView = itemView.findViewById(AppResources.id.tv_event);
                timeView = itemView.findViewById(AppResources.id.tv_time);
            }
        }
    }
}
