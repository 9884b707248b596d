/*
 * Declares the callbacks a RecyclerView item touch handler reports: selecting an item, moving one
 * holder onto another, clearing, and dismissing.
 */
package com.velnoza.logomaker.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchCallback {
    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemMoved(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onItemDismissed(RecyclerView.ViewHolder viewHolder);
}
