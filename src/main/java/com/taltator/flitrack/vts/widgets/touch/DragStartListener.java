package com.taltator.flitrack.vts.widgets.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Told when the user starts dragging a row, so the screen's ItemTouchHelper can take it.
 */
public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
