/*
 * Wraps either a vehicle or a point of interest for marker clustering: the clusterer reads
 * getPosition, and a renderer uses getType to know how to cast the untyped data and getRotation to
 * turn the marker.
 */
package com.taltator.flitrack.vts.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/** A vehicle (Vehicle2) or a point of interest (Poi) on the find-nearby map. */
public class MapItem implements ClusterItem {

    /**
     * Only these two values are defined for type.
     */
    public static final int TYPE_VEHICLE = 1;
    public static final int TYPE_POI = 2;

    private LatLng position;
    private int type;
    private Object data;
    private float rotation;

    public MapItem(LatLng position, int type, Object data) {
        // Without a rotation argument the marker is unrotated (0 degrees).
        this(position, type, data, 0f);
    }

    public MapItem(LatLng position, int type, Object data, float rotation) {
        this.position = position;
        this.type = type;
        this.data = data;
        this.rotation = rotation;
    }

    @Override
    public LatLng getPosition() { return position; }

    public int getType() { return type; }

    public Object getData() { return data; }

    public float getRotation() { return rotation; }
}
