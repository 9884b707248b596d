/*
 * Lets the user reorder RecyclerView items by long-press drag along whichever axes the layout
 * manager scrolls, and forwards each touch event to an ItemTouchCallback listener.
 * getMovementFlags allows all four directions when both axes scroll, one axis when only one does,
 * and none when neither does. Swipe flags are 0 in every case. Moves, swipes, the start of a drag
 * and its end go to onItemMoved, onItemDismissed, onItemSelected and onItemClear.
 */
package com.velnoza.logomaker.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback2 extends ItemTouchHelper.Callback {

    private ItemTouchCallback listener;
    private boolean dragEnabled = true;
    private boolean swipeEnabled = true;

    public ItemTouchCallback2(ItemTouchCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int dragFlags;
        int swipeFlags;
        if (recyclerView.getLayoutManager().canScrollHorizontally() && recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else if (recyclerView.getLayoutManager().canScrollHorizontally()) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = 0;
            swipeFlags = 0;
        }
        // With swipe flags of 0, ItemTouchHelper starts no swipe even though
        // isItemViewSwipeEnabled returns true.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMoved(viewHolder, target);
        // Returning true tells ItemTouchHelper the move was accepted, whatever the listener did
        // with it.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismissed(viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The idle state is reported when a drag ends, and that case is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onItemSelected(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // RecyclerView rejects adapter changes while it computes a layout, so the end-of-drag
        // callback is skipped at that moment.
        if (!recyclerView.isComputingLayout()) {
            listener.onItemClear(viewHolder);
        }
    }
}
