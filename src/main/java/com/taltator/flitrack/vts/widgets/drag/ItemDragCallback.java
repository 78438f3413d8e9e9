/*
 * Passes an ItemTouchHelper's vertical moves to an ItemTouchAdapter as adapter positions. When a
 * row's holder implements ItemTouchViewHolder, it is told when a drag takes it and when it is
 * released. Swiping is turned off in two places, so the only gesture handled is a drag started by
 * the screen.
 */
package com.taltator.flitrack.vts.widgets.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.taltator.flitrack.vts.widgets.touch.ItemTouchAdapter;
import com.taltator.flitrack.vts.widgets.touch.ItemTouchViewHolder;

/**
 * Lets rows be dragged up and down (not swiped). Dragging starts from the adapter's touch-down
 * call to onStartDrag, not from a long press.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemDragCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, and with swiping also disabled, no gesture reaches onSwiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The helper moves the row view on only when this returns true, so the adapter must move
        // its data and notify before answering.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, the idle state can arrive with a null holder; the instanceof check
        // also rejects null.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super first restores the view's drag translation, and then the holder undoes its own
        // selected look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
