/*
 * One-button warning dialog that shows a message given at construction; OK only closes it, and
 * outside taps are ignored.
 */
package com.velnoza.logomaker.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class WarningDialog extends BaseDialog<WarningDialog> {

    private TextView okButton;
    private TextView messageText;

    /**
     * Stored until setUiBeforShow copies it into messageText.
     */
    private String message;

    public WarningDialog(Context context,String message) {
        super(context);
        this.message=message;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_warning, null);
        okButton = view.findViewById(R.id.bt_ok);
        messageText=view.findViewById(R.id.tv_tip);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // Example: new WarningDialog(ctx, "") skips setText, so the tip view keeps the text its
        // layout defines; null behaves the same.
        if (!TextUtils.isEmpty(message)){
            messageText.setText(message);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
