package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

/**
 * Binds CustomResultActivity's view fields; its clicks are set in code (setupClickListeners).
 */
public class CustomResultActivity_ViewBinding implements Unbinder {
  private CustomResultActivity target;

  public CustomResultActivity_ViewBinding(CustomResultActivity target, View source) {
    this.target = target;

    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", RelativeLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'rvList'", RecyclerView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    target.btnRemake = Utils.findRequiredView(source, R.id.bt_remake, "field 'btnRemake'");
    target.btnCancel = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
    target.rlResult = Utils.findRequiredViewAsType(source, R.id.rl_result, "field 'rlResult'", RelativeLayout.class);
    target.rlError = Utils.findRequiredViewAsType(source, R.id.rl_error, "field 'rlError'", RelativeLayout.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flTop = null;
    target.rvList = null;
    target.btnBack = null;
    target.btnRemake = null;
    target.btnCancel = null;
    target.rlLoading = null;
    target.rlResult = null;
    target.rlError = null;
    target.tvProgress = null;
  }
}
