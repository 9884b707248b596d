/*
 * Binds a list of CrashLog records to RecyclerView rows that show the last time, the count, a
 * resolved checkbox, a name and a stack trace. Row taps and checkbox taps are passed to one
 * ActionListener that the screen sets. The checkbox flips the resolved field on the record object
 * itself, so the change is already in the caller's shared data before the listener is told. The
 * adapter does not refresh that row on its own.
 */
package com.prilaren.crash.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.bean.CrashLog;
import com.prilaren.resources.AppResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter {
    private List<CrashLog> logs;
    private CrashLogAdapter.ActionListener listener;

    /**
     * Month-day and hour:minute in the default time zone and locale, with no year or seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLogViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ViewHolder) viewHolder, position);
    }

    /**
     * Keeps the given list reference as it is and rebinds every row.
     */
    public void setLogs(List<CrashLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public ViewHolder createLogViewHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(viewGroup.getContext())
                .inflate(AppResources.layout.item_crash_log, viewGroup, false);
        return new ViewHolder(root);
    }

    public void bindViewHolder(ViewHolder viewHolder, int position) {
        // getItemCount returns 0 while logs is null, so no row is bound until a list is set.
        final CrashLog record = logs.get(position);
        viewHolder.bind(position, record);
    }

    @Override
    public int getItemCount() {
        return logs != null ? logs.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView countView;
        private CheckBox resolvedBox;
        private TextView nameView;
        private TextView traceView;
        private LinearLayout contentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(AppResources.id.tv_time);
            countView = itemView.findViewById(AppResources.id.tv_count);
            resolvedBox = itemView.findViewById(AppResources.id.cb_resolve);
            nameView = itemView.findViewById(AppResources.id.tv_exception_name);
            traceView = itemView.findViewById(AppResources.id.tv_exception_trace);
            contentLayout = itemView.findViewById(AppResources.id.ll_exception_content);
        }

        public void bind(final int position, final CrashLog log) {
            timeView.setText(dateFormat.format(new Date(log.lastCrashTime)));
            countView.setText(log.crashCount + "");
            // 标记是否已解决
            resolvedBox.setChecked(log.resolved);
            // 异常详情
            if (log.type == 0) {
                // A crash row (type 0) shows the exception class and its trace; the else branch
                // shows the activity name and the ANR trace. A missing log shows empty text.
                nameView.setText(log.exception != null ? log.exception.exceptionClass : "");
                traceView.setText(log.exception != null ? log.exception.getStackTraceContent() : "");
            } else {
                nameView.setText(log.anr != null ? log.anr.activity : "");
                traceView.setText(log.anr != null ? log.anr.getStackTraceContent() : "");
            }
            // Resolved rows are struck through; setting 0 otherwise removes a strike-through that
            // a recycled row may still carry.
            nameView.setPaintFlags(log.resolved ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
            traceView.setPaintFlags(log.resolved ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
            // 点击查看详情
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, log);
                    }
                }
            };
            // Listeners are set on every bind, replacing those of the record that the recycled row
            // showed before; position is the value captured at bind time.
            timeView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            contentLayout.setOnClickListener(clickListener);

            // 标记是否已解决
            resolvedBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox toggles its own checked state on click; flipping the field
                    // keeps the record in step with it.
                    log.resolved = !log.resolved;
                    if (listener != null) {
                        listener.onItemResolveChanged(position, log);
                    }
                }
            });
        }
    }

    /**
     * The screen implements this; onItemResolveChanged is called after the record's resolved field
     * has already changed.
     */
    public interface ActionListener {
        /**
         * 点击查看详情
         */
        public void onItemClick(int position, CrashLog record);

        /**
         * 修改解决状态
         */
        public void onItemResolveChanged(int position, CrashLog record);
    }
}
