/*
 * Connects a LayerListAdapter.ViewHolder to its layout: the thumbnail ImageView and the selection
 * marker. unbind clears both fields.
 */
package com.velnoza.logomaker.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class LayerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LayerListAdapter.ViewHolder target;

  public LayerListAdapter$ViewHolder_ViewBinding(LayerListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    // The marker is bound as a plain View, so only its presence is checked, not its type.
    target.ivSelect = Utils.findRequiredView(source, R.id.ivSelect, "field 'ivSelect'");
  }

  @Override
  public void unbind() {
    LayerListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
  }
}
