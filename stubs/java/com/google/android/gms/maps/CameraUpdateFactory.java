// Stand-in for Google Play services Maps' CameraUpdateFactory: builds camera moves (target, zoom, bounds to fit).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((map, current) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((map, current) -> position);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map's view, less
     * {@code padding} pixels on each side (and the map's own padding).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Unlike the real factory, whose bounds update sets tilt and bearing to 0 and throws
        // IllegalStateException if applied before the map is laid out, this stub keeps the current
        // tilt and bearing and never throws, using the screen size for a view not yet laid out.
        return new CameraUpdate((map, current) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) east += 1.0;
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            float tile = 256f * map.density();
            double width = Math.max(1, map.widthPx() - map.horizontalPadding() - 2 * padding);
            double height = Math.max(1, map.heightPx() - map.verticalPadding() - 2 * padding);
            double zoomX = Math.log(width / (tile * Math.max(east - west, 1e-12))) / Math.log(2);
            double zoomY = Math.log(height / (tile * Math.max(south - north, 1e-12))) / Math.log(2);
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            return new CameraPosition(center, (float) Math.min(zoomX, zoomY), current.tilt, current.bearing);
        });
    }
}
