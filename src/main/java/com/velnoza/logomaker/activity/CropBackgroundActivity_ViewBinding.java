/*
 * Connects a CropBackgroundActivity to its inflated layout: the constructor looks up each required
 * view in the source view by id, casts it, and stores it in the activity's fields. The back, undo
 * and done image views also get debounced click listeners that all forward to the activity's
 * single onClick. The binding keeps its own references to those three views so unbind can detach
 * the listeners after it nulls the activity's fields. Construct once per layout and call unbind at
 * most once.
 */
package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.view.MyImageView;
import com.edmodo.cropper.CropImageView;

public class CropBackgroundActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this is how a second unbind call is detected.
     */
    private CropBackgroundActivity target;

    /**
     * Held separately from the activity's field so the listener can still be removed once that
     * field is nulled.
     */
    private View ivBackView;

    private View ivUndoView;

    private View ivDoneView;

    public CropBackgroundActivity_ViewBinding(final CropBackgroundActivity target, View source) {
        this.target = target;

        View view;
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        // Throws if the layout has no such id, with this description string in the message.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // All three buttons share one handler, so the activity's onClick must tell them apart by
        // the view passed in; debouncing drops a rapid repeat click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
        target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
        ivUndoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onClick'");
        target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
        ivDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
        target.cropDebugHint = Utils.findRequiredViewAsType(source, R.id.cropDebugHint, "field 'cropDebugHint'", TextView.class);
    }

    @Override
    public void unbind() {
        CropBackgroundActivity target = this.target;
        // A second unbind fails fast instead of touching already-cleared views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mainContainer = null;
        target.container = null;
        target.ivBack = null;
        target.ivUndo = null;
        target.ivDone = null;
        target.cropImageView = null;
        target.imageView = null;
        target.cropDebugHint = null;

        // Removing listeners stops these views from calling back into an activity that has been
        // released.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivUndoView.setOnClickListener(null);
        ivUndoView = null;
        ivDoneView.setOnClickListener(null);
        ivDoneView = null;
    }
}
