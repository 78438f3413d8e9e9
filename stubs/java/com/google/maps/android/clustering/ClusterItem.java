// Stand-in for android-maps-utils' ClusterItem: an item the ClusterManager places on the map; its position must not change.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
