/*
 * Connects PurchaseDetailActivity's view fields and its onClick method to the views under a given
 * layout root. The constructor looks up each id and fails at once if a required view is missing.
 * It assigns the matching field and gives each of the four buttons a click listener that forwards
 * to target.onClick. The button views are kept so unbind can detach those listeners later. unbind
 * clears every field and listener and may run only once per binding.
 */
package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class PurchaseDetailActivity_ViewBinding implements Unbinder {
  private PurchaseDetailActivity target;

  private View btnVipView;

  private View btnBackView;

  private View btnJoinProView;

  private View btnUnlockView;

  /**
   * btn_vip is both a bound field and a click target, so a single lookup fills the field and gets
   * the listener. btn_back, btn_join_pro and btn_unlock are looked up only for their listeners.
   */
  public PurchaseDetailActivity_ViewBinding(final PurchaseDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_vip, "field 'btnVip' and method 'onClick'");
    target.btnVip = view;
    btnVipView = view;
    // Each button uses a debouncing listener, so rapid repeated clicks are filtered before
    // target.onClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llBtn = Utils.findRequiredView(source, R.id.ll_btn, "field 'llBtn'");
    target.tvFree = Utils.findRequiredViewAsType(source, R.id.tv_free, "field 'tvFree'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.rlContent = Utils.findRequiredView(source, R.id.rl_content, "field 'rlContent'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.ivContainer = Utils.findRequiredView(source, R.id.iv_container, "field 'ivContainer'");
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.scrollMain = Utils.findRequiredViewAsType(source, R.id.scroll_main, "field 'scrollMain'", ScrollView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_pro, "method 'onClick'");
    btnJoinProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_unlock, "method 'onClick'");
    btnUnlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PurchaseDetailActivity target = this.target;
    // The target is cleared first, so a second call to unbind throws instead of clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnVip = null;
    target.llBtn = null;
    target.tvFree = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.rlContent = null;
    target.recyclerView = null;
    target.ivContainer = null;
    target.ivImage = null;
    target.scrollMain = null;
    target.container = null;

    // The anonymous listeners capture the activity, so removing them stops the button views from
    // holding it after unbind.
    btnVipView.setOnClickListener(null);
    btnVipView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnJoinProView.setOnClickListener(null);
    btnJoinProView = null;
    btnUnlockView.setOnClickListener(null);
    btnUnlockView = null;
  }
}
