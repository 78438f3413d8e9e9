package com.taltator.flitrack.vts.widgets.touch;

/**
 * An adapter whose rows can be dragged to another position (and swiped away).
 */
public interface ItemTouchAdapter {

    /** A dragged row moved a step; true when the adapter moved it. */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
