/*
 * Single-button notice dialog whose OK button only closes it.
 */
package com.velnoza.logomaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class NoneSelectFilterDialog extends BaseDialog<NoneSelectFilterDialog> {

    private TextView okButton;

    public NoneSelectFilterDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_none_select_filter, null);
        okButton = view.findViewById(R.id.bt_ok);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps are ignored, so the dialog is meant to be closed through the OK button set
        // up below.
        setCanceledOnTouchOutside(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
