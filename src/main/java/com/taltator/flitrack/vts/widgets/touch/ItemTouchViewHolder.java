package com.taltator.flitrack.vts.widgets.touch;

/**
 * A row that marks itself while it is being dragged.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
