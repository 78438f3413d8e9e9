// Stand-in for Google Play services Maps' BitmapDescriptor: an icon for a marker (here, the bitmap it was made from).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }

    BitmapDescriptor(int resourceId) {
        this.bitmap = null;
        this.resourceId = resourceId;
    }

    /** The bitmap this icon shows (a stand-in getter, for reading the map back). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable this icon shows when made by fromResource, else 0 (a stand-in getter). */
    public int getResourceId() {
        return resourceId;
    }
}
