/*
 * Binds PurchaseActivity's five view fields from a root view by id and clears them on unbind. Each
 * lookup is required, so a missing id or mismatched view type throws while binding. unbind may run
 * only once.
 */
package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class PurchaseActivity_ViewBinding implements Unbinder {
  private PurchaseActivity target;

  public PurchaseActivity_ViewBinding(PurchaseActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException naming the field when the id is absent; the AsType calls also
    // throw when the view is not of the given class.
    target.scrollMain = Utils.findRequiredViewAsType(source, R.id.scroll_main, "field 'scrollMain'", ScrollView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'ivBack'", ImageView.class);
    target.btnUnlockAll = Utils.findRequiredView(source, R.id.btn_unlock_all, "field 'btnUnlockAll'");
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    PurchaseActivity target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollMain = null;
    target.ivBack = null;
    target.btnUnlockAll = null;
    target.tvPrice = null;
    target.ivImage = null;
  }
}
