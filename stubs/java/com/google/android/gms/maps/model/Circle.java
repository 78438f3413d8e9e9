// Stand-in for Google Play services Maps' Circle: a circle on the stand-in map, keeping its centre and radius.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private LatLng center;
    private double radius;
    private boolean removed;

    /** Made by GoogleMap.addCircle. */
    public Circle(GoogleMap map, CircleOptions options) {
        if (options.getCenter() == null) throw new NullPointerException("null center");
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        map.onRemoved(this);
    }

    public LatLng getCenter() {
        return center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
    }

    public void setVisible(boolean visible) {
    }
}
