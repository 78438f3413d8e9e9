// Stand-in for Google Play services Maps' BitmapDescriptor: an icon for a marker (here, the bitmap it was made from).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    BitmapDescriptor(int resourceId) {
        this.bitmap = null;
    }

    /** The bitmap this icon shows (a stand-in getter, for reading the map back). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
