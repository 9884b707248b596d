/*
 * Displays the full stack trace text of one CrashLog in a selectable text view, closed through its
 * back view.
 */
package com.prilaren.crash.acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaren.crash.bean.CrashLog;
import com.prilaren.resources.AppResources;

/**
 * 异常详情界面
 */
public class CrashDetailDialog extends Dialog {
    private CrashLog crashLog;
    private TextView contentView;

    public CrashDetailDialog(Context context) {
        this(context, 0);
    }

    public CrashDetailDialog(Context context, final int orientation) {
        super(context, AppResources.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.dialog_crash_log);

        contentView = findViewById(AppResources.id.tv_crash_log);
        // Selectable so the trace can be copied.
        contentView.setTextIsSelectable(true);

        findViewById(AppResources.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rendering on every start lets one reused dialog show whichever record was set last
        // before show.
        this.showCrashLog();
    }

    private void showCrashLog() {
        // With no record set, the view keeps its previous text.
        if (crashLog != null) {
            contentView.setText(crashLog.getStackTraceContent());
        }
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public CrashDetailDialog setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
        return this;
    }
}
