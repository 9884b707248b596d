package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

/**
 * Binds ResultActivity's view fields and sends the clicks of back, save, share, home and Instagram
 * to its onClick.
 */
public class ResultActivity_ViewBinding implements Unbinder {
  private ResultActivity target;

  private View backView;
  private View homeView;
  private View saveView;
  private View shareView;
  private View insView;

  public ResultActivity_ViewBinding(final ResultActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btBack' and method 'onClick'");
    target.btBack = Utils.castView(view, R.id.btn_back, "field 'btBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home, "field 'btHome' and method 'onClick'");
    target.btHome = Utils.castView(view, R.id.btn_home, "field 'btHome'", ImageView.class);
    homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.tvSaved = Utils.findRequiredViewAsType(source, R.id.tv_saved, "field 'tvSaved'", TextView.class);
    target.rlMain = Utils.findRequiredView(source, R.id.rlMain, "field 'rlMain'");
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", FrameLayout.class);
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", RelativeLayout.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ins, "method 'onClick'");
    insView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.btHome = null;
    target.container = null;
    target.tvSaved = null;
    target.rlMain = null;
    target.ivImage = null;
    target.flTop = null;
    target.adLayout = null;
    target.tvType = null;

    backView.setOnClickListener(null);
    backView = null;
    homeView.setOnClickListener(null);
    homeView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    insView.setOnClickListener(null);
    insView = null;
  }
}
