package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The map marker bitmap of a vehicle: the icon DataHelper picks for its type and status.
 */
public class MarkerIconHelper {

    private final Context context;
    private final DataHelper dataHelper;

    public MarkerIconHelper(Context context) {
        this.context = context;
        this.dataHelper = new DataHelper(context);
    }

    public Bitmap getMarkerIcon(String vehicleType, String status) {
        return BitmapFactory.decodeResource(context.getResources(), dataHelper.getVehicleIcon(vehicleType, status));
    }
}
