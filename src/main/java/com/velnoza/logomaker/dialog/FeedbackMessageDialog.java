/*
 * Message dialog with a confirm text and a cancel icon. Confirm runs the optional ConfirmListener
 * and then closes; the cancel icon only closes.
 */
package com.velnoza.logomaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class FeedbackMessageDialog extends BaseDialog<FeedbackMessageDialog> {

    private TextView confirmText;
    private TextView messageText;
    private ImageView cancelIcon;

    public FeedbackMessageDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_have_feedback_message, null);
        confirmText = view.findViewById(R.id.bt_ok);
        messageText=view.findViewById(R.id.message);
        cancelIcon=view.findViewById(R.id.bt_cancel);
        return view;
    }

    /**
     * May be called any time before a click, because the click handler reads the field when it
     * fires; passing null makes confirm simply close.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null until setListener is called.
     */
    private ConfirmListener listener;

    @Override
    public void setUiBeforShow() {
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it runs while the dialog is still showing.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
