/*
 * Binds the views of a CropActivity layout to that activity's fields and wires up their clicks,
 * following the generated Butter Knife pattern. The constructor looks up each required id in the
 * source view and casts it to the field's type. For each clickable view it also keeps the view in
 * its own field and attaches a debouncing listener that forwards to the activity's single
 * onClick(View). unbind() reverses this: it nulls every bound activity field and then detaches
 * each stored listener, so the views no longer hold a path back to the activity. The constructor
 * runs once, and unbind may be called only once after it.
 */
package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.view.MyImageView;
import com.edmodo.cropper.CropImageView;

public class CropActivity_ViewBinding implements Unbinder {

    /**
     * Activity whose fields get filled. unbind sets it to null, which also marks that the bindings
     * were cleared.
     */
    private CropActivity target;

    /**
     * Each clickable view is kept here as well as in the activity field. unbind nulls the activity
     * fields first and still needs these references afterwards to remove the listeners.
     */
    private View ivBackView;
    private View ivDoneView;
    private View ivUndoView;
    private View ivScale169View;
    private View ivScale916View;
    private View ivScale11View;
    private View ivScale12View;
    private View ivScale21View;
    private View ivScale23View;
    private View ivScale32View;
    private View ivScale34View;
    private View ivScale43View;
    private View ivScale45View;
    private View ivScale54View;
    private View ivScaleFreeView;
    private View ivScaleOriginalView;

    /**
     * Every lookup is required. A missing id, or a view of another type, makes the Butter Knife
     * helper throw at once with the description string naming the field, so a layout without any
     * one of these ids cannot be bound at all.
     */
    public CropActivity_ViewBinding(CropActivity target, View source) {
        this.target = target;

        // These two have no click handler, so a single find-and-cast call is enough and nothing
        // extra is stored.
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        // Reused for each click target in turn: the view is found once, cast into the activity
        // field, remembered in its own field, then given a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // DebouncingOnClickListener ignores further clicks on debounced views until it re-enables
        // itself on a later main-thread pass. A quick double tap on a button therefore yields one
        // onClick call instead of two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All buttons share one handler, so the activity has to tell them apart by the
                // clicked view's id.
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
        // The same four steps repeat for each scale button down to ivScale169, and every one
        // routes to the same onClick.
        view = Utils.findRequiredView(source, R.id.ivScaleFree, "field 'ivScaleFree' and method 'onClick'");
        target.ivScaleFree = Utils.castView(view, R.id.ivScaleFree, "field 'ivScaleFree'", ImageView.class);
        ivScaleFreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScaleOriginal, "field 'ivScaleOriginal' and method 'onClick'");
        target.ivScaleOriginal = Utils.castView(view, R.id.ivScaleOriginal, "field 'ivScaleOriginal'", ImageView.class);
        ivScaleOriginalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale11, "field 'ivScale11' and method 'onClick'");
        target.ivScale11 = Utils.castView(view, R.id.ivScale11, "field 'ivScale11'", ImageView.class);
        ivScale11View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale12, "field 'ivScale12' and method 'onClick'");
        target.ivScale12 = Utils.castView(view, R.id.ivScale12, "field 'ivScale12'", ImageView.class);
        ivScale12View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale21, "field 'ivScale21' and method 'onClick'");
        target.ivScale21 = Utils.castView(view, R.id.ivScale21, "field 'ivScale21'", ImageView.class);
        ivScale21View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale23, "field 'ivScale23' and method 'onClick'");
        target.ivScale23 = Utils.castView(view, R.id.ivScale23, "field 'ivScale23'", ImageView.class);
        ivScale23View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale32, "field 'ivScale32' and method 'onClick'");
        target.ivScale32 = Utils.castView(view, R.id.ivScale32, "field 'ivScale32'", ImageView.class);
        ivScale32View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale34, "field 'ivScale34' and method 'onClick'");
        target.ivScale34 = Utils.castView(view, R.id.ivScale34, "field 'ivScale34'", ImageView.class);
        ivScale34View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale43, "field 'ivScale43' and method 'onClick'");
        target.ivScale43 = Utils.castView(view, R.id.ivScale43, "field 'ivScale43'", ImageView.class);
        ivScale43View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale45, "field 'ivScale45' and method 'onClick'");
        target.ivScale45 = Utils.castView(view, R.id.ivScale45, "field 'ivScale45'", ImageView.class);
        ivScale45View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale54, "field 'ivScale54' and method 'onClick'");
        target.ivScale54 = Utils.castView(view, R.id.ivScale54, "field 'ivScale54'", ImageView.class);
        ivScale54View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale916, "field 'ivScale916' and method 'onClick'");
        target.ivScale916 = Utils.castView(view, R.id.ivScale916, "field 'ivScale916'", ImageView.class);
        ivScale916View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivScale169, "field 'ivScale169' and method 'onClick'");
        target.ivScale169 = Utils.castView(view, R.id.ivScale169, "field 'ivScale169'", ImageView.class);
        ivScale169View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound as fields only, with no listener, so unbind has nothing to detach for these four
        // and just nulls the fields.
        target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
        target.cropDebugHint = Utils.findRequiredViewAsType(source, R.id.cropDebugHint, "field 'cropDebugHint'", TextView.class);
    }

    /**
     * A second call throws IllegalStateException, because target is already null by then.
     */
    @Override
    public void unbind() {
        CropActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any field is touched, so any later call to unbind hits the check above
        // instead of running the clean-up again.
        this.target = null;

        // After this block, code in the activity that reads these fields sees null rather than
        // views from the detached layout.
        target.mainContainer = null;
        target.container = null;
        target.ivBack = null;
        target.ivUndo = null;
        target.ivDone = null;
        target.ivScaleFree = null;
        target.ivScaleOriginal = null;
        target.ivScale11 = null;
        target.ivScale12 = null;
        target.ivScale21 = null;
        target.ivScale23 = null;
        target.ivScale32 = null;
        target.ivScale34 = null;
        target.ivScale43 = null;
        target.ivScale45 = null;
        target.ivScale54 = null;
        target.ivScale916 = null;
        target.ivScale169 = null;
        target.cropImageView = null;
        target.imageView = null;
        target.scrollView = null;
        target.cropDebugHint = null;

        // Setting null removes the debouncing listener. The listener's anonymous class captures
        // the activity as target, so removing it drops the view's reference to the activity; the
        // local view reference is then released too.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivUndoView.setOnClickListener(null);
        ivUndoView = null;
        ivDoneView.setOnClickListener(null);
        ivDoneView = null;
        ivScaleFreeView.setOnClickListener(null);
        ivScaleFreeView = null;
        ivScaleOriginalView.setOnClickListener(null);
        ivScaleOriginalView = null;
        ivScale11View.setOnClickListener(null);
        ivScale11View = null;
        ivScale12View.setOnClickListener(null);
        ivScale12View = null;
        ivScale21View.setOnClickListener(null);
        ivScale21View = null;
        ivScale23View.setOnClickListener(null);
        ivScale23View = null;
        ivScale32View.setOnClickListener(null);
        ivScale32View = null;
        ivScale34View.setOnClickListener(null);
        ivScale34View = null;
        ivScale43View.setOnClickListener(null);
        ivScale43View = null;
        ivScale45View.setOnClickListener(null);
        ivScale45View = null;
        ivScale54View.setOnClickListener(null);
        ivScale54View = null;
        ivScale916View.setOnClickListener(null);
        ivScale916View = null;
        ivScale169View.setOnClickListener(null);
        ivScale169View = null;
    }
}
