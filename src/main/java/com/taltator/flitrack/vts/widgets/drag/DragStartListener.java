package com.taltator.flitrack.vts.widgets.drag;

/**
 * The drag listener under the name the settings screen implements; see touch.DragStartListener.
 */
public interface DragStartListener extends com.taltator.flitrack.vts.widgets.touch.DragStartListener {
}
