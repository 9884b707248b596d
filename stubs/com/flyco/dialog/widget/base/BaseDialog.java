package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for FlycoDialog's (1.3.x) dialog base, which is not served: a plain Dialog without a
 * title that shows the subclass's onCreateView() across the screen's width (height wrapping its
 * content) and calls setUiBeforShow() each time it starts. No show or dismiss animations.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        superDismiss();
    }

    /** Closes at once (the real one skips its dismiss animation here). */
    public void superDismiss() {
        super.dismiss();
    }
}
