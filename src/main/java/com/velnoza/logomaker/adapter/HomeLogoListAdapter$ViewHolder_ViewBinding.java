/*
 * Connects a HomeLogoListAdapter.ViewHolder to its layout. The constructor finds the title
 * TextView and the template RecyclerView in the item view and stores them in the holder's fields.
 * unbind clears those fields again. findRequiredViewAsType throws if either view is missing or has
 * the wrong type.
 */
package com.velnoza.logomaker.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class HomeLogoListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeLogoListAdapter.ViewHolder target;

  public HomeLogoListAdapter$ViewHolder_ViewBinding(HomeLogoListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvTemplates, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeLogoListAdapter.ViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.recyclerView = null;
  }
}
