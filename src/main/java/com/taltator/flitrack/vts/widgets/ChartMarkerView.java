package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The chart marker under the name the fuel graph uses; see MarkerView.
 */
public class ChartMarkerView extends MarkerView {

    public ChartMarkerView(Context context, int layoutResource, Bitmap image) {
        super(context, layoutResource, image);
    }
}
