/*
 * Debug menu dialog with three buttons: one opens the event selection screen, one opens the crash
 * browser, and one only closes the dialog. Each navigation button dismisses the dialog before
 * starting its activity from the dialog's context. All the layout, style and view ids come from
 * AppResources.
 */
package com.prilaren.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.resources.AppResources;

public class DebugMenuDialog extends Dialog {

    public DebugMenuDialog(Context context) {
        // Passes theme 0, but the two-argument constructor ignores themeResId and always applies
        // AppResources.style.Dialog.
        this(context, 0);
    }

    public DebugMenuDialog(Context context, int themeResId) {
        super(context, AppResources.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.dialog_debug_menu);
        // The views exist only after setContentView, so the listeners must be bound after it.
        bindButtons();
    }

    private void bindButtons() {
        findViewById(AppResources.id.tv_event_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                // Dismissing first keeps the menu from staying open behind the activity it
                // launches.
                dismiss();
                Intent intent = new Intent(getContext(), EventSelectActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(AppResources.id.tv_crash_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), CrashBrowseActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(AppResources.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
