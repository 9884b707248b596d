/*
 * Connects a HomeTagAdapter.GroupViewHolder to its layout by finding the tag's container and its
 * name label in the item view. unbind releases both fields. A missing view, or one of the wrong
 * type, makes the constructor throw.
 */
package com.velnoza.logomaker.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class HomeTagAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private HomeTagAdapter.GroupViewHolder target;

  public HomeTagAdapter$GroupViewHolder_ViewBinding(HomeTagAdapter.GroupViewHolder target, View source) {
    this.target = target;

    target.rlName = Utils.findRequiredViewAsType(source, R.id.rl_name, "field 'rlName'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeTagAdapter.GroupViewHolder target = this.target;
    // The first unbind nulls target, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlName = null;
    target.tvName = null;
  }
}
