/*
 * Error dialog with two exits: OK just closes it, while the feedback button closes it and then
 * opens the feedback screen. Touching outside does not dismiss it.
 */
package com.velnoza.logomaker.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.feedback.FeedbackActivity;

public class CdnErrorDialog extends BaseDialog<CdnErrorDialog> {

    private View okButton;
    private View feedbackButton;
    /**
     * Kept for starting the feedback activity, because the view itself is inflated with the
     * application context.
     */
    private Activity activity;


    public CdnErrorDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_cdn_error, null);
        okButton = view.findViewById(R.id.btn_ok);
        feedbackButton = view.findViewById(R.id.btn_feedback);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first and the new screen is then started from the stored
                // activity; a null activity means the button only closes.
                dismiss();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, FeedbackActivity.class));
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
