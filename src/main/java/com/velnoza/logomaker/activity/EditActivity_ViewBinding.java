package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.view.CircleColorView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.TouchPointView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Wires every bound view and the four undo/redo click handlers of EditActivity from
 * activity_edit; unbind() reverses it exactly once.
 */
public class EditActivity_ViewBinding implements Unbinder {

    private EditActivity target;

    /**
     * The clickable views are kept so unbind() can detach their listeners.
     */
    private View btRedoView;
    private View btSubRedoView;
    private View btSubUndoView;
    private View btUndoView;

    public EditActivity_ViewBinding(final EditActivity target, View source) {
        this.target = target;

        View view;
        target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", RelativeLayout.class);
        target.avi = Utils.findRequiredViewAsType(source, R.id.loading_avi, "field 'avi'", AVLoadingIndicatorView.class);
        target.btBack = Utils.findRequiredViewAsType(source, R.id.bt_back, "field 'btBack'", ImageView.class);
        target.btBackground = Utils.findRequiredViewAsType(source, R.id.bt_background, "field 'btBackground'", ImageView.class);
        target.btDownload = Utils.findRequiredViewAsType(source, R.id.bt_download, "field 'btDownload'", ImageView.class);
        target.btFrame = Utils.findRequiredViewAsType(source, R.id.bt_frame, "field 'btFrame'", ImageView.class);
        target.btLayer = Utils.findRequiredViewAsType(source, R.id.bt_layer, "field 'btLayer'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.bt_redo, "field 'btRedo' and method 'onRedo'");
        target.btRedo = Utils.castView(view, R.id.bt_redo, "field 'btRedo'", ImageView.class);
        btRedoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRedo();
            }
        });
        target.btSticker = Utils.findRequiredViewAsType(source, R.id.bt_sticker, "field 'btSticker'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.bt_sub_redo, "field 'btSubRedo' and method 'onSubRedo'");
        target.btSubRedo = Utils.castView(view, R.id.bt_sub_redo, "field 'btSubRedo'", ImageView.class);
        btSubRedoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubRedo();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_sub_undo, "field 'btSubUndo' and method 'onSubUndo'");
        target.btSubUndo = Utils.castView(view, R.id.bt_sub_undo, "field 'btSubUndo'", ImageView.class);
        btSubUndoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubUndo();
            }
        });
        target.btText = Utils.findRequiredViewAsType(source, R.id.bt_text, "field 'btText'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.bt_undo, "field 'btUndo' and method 'onUndo'");
        target.btUndo = Utils.castView(view, R.id.bt_undo, "field 'btUndo'", ImageView.class);
        btUndoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUndo();
            }
        });
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.eraserView = Utils.findRequiredViewAsType(source, R.id.eraserView, "field 'eraserView'", CircleColorView.class);
        target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", FrameLayout.class);
        target.magnifierView = Utils.findRequiredViewAsType(source, R.id.magnifierView, "field 'magnifierView'", MagnifiersView.class);
        target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
        target.resultContainer = Utils.findRequiredViewAsType(source, R.id.resutlt_container, "field 'resultContainer'", FrameLayout.class);
        target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
        target.rvListLayers = Utils.findRequiredViewAsType(source, R.id.rvListLayers, "field 'rvListLayers'", RecyclerView.class);
        target.saveMask = Utils.findRequiredView(source, R.id.save_mask, "field 'saveMask'");
        target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchPointView.class);
        target.viewTop = Utils.findRequiredViewAsType(source, R.id.view_top, "field 'viewTop'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        EditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adLayout = null;
        target.avi = null;
        target.btBack = null;
        target.btBackground = null;
        target.btDownload = null;
        target.btFrame = null;
        target.btLayer = null;
        target.btRedo = null;
        target.btSticker = null;
        target.btSubRedo = null;
        target.btSubUndo = null;
        target.btText = null;
        target.btUndo = null;
        target.container = null;
        target.eraserView = null;
        target.flTop = null;
        target.magnifierView = null;
        target.mask = null;
        target.resultContainer = null;
        target.rlMain = null;
        target.rvListLayers = null;
        target.saveMask = null;
        target.touchPointView = null;
        target.viewTop = null;

        btRedoView.setOnClickListener(null);
        btRedoView = null;
        btSubRedoView.setOnClickListener(null);
        btSubRedoView = null;
        btSubUndoView.setOnClickListener(null);
        btSubUndoView = null;
        btUndoView.setOnClickListener(null);
        btUndoView = null;
    }
}
