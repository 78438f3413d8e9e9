/*
 * Supplies the cluster manager's marker look for MapItem: before each single item's marker is
 * added, the item's type chooses between a vehicle icon (decoded through MarkerIconHelper from the
 * vehicle's type and status) and the POI drawable. Whether a group draws as a cluster depends on
 * its size and on a flag that callers can change between render passes.
 */
package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.MapItem;
import com.taltator.flitrack.vts.model.Poi;
import com.taltator.flitrack.vts.model.Vehicle2;

/**
 * Renders the find-nearby map: a vehicle as its type and status icon turned to its heading, a point
 * of interest as the POI marker; items cluster only while clustering is enabled.
 */
public class ClusterRenderer extends DefaultClusterRenderer<MapItem> {

    private final Context context;
    private final MarkerIconHelper markerIconHelper;
    /**
     * Starts true, so any cluster of two or more items groups until setClusteringEnabled(false);
     * the flag is read on every shouldRenderAsCluster call.
     */
    private boolean clusteringEnabled = true;

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        // One helper per renderer, built on the same context, turns a vehicle's type and status
        // into its bitmap.
        this.markerIconHelper = new MarkerIconHelper(context);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
        // Every type other than TYPE_VEHICLE is treated as a POI, so getData must then hold a Poi
        // or the cast throws ClassCastException.
        if (item.getType() == MapItem.TYPE_VEHICLE) {
            Vehicle2 vehicle = (Vehicle2) item.getData();
            // Anchoring at the centre makes the rotation by the item's heading turn the icon in
            // place instead of about its bottom edge.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIconHelper.getMarkerIcon(vehicle.getType(), vehicle.getStatus())))
                    .anchor(0.5f, 0.5f).rotation(item.getRotation()).title(vehicle.getNumber());
        } else {
            Poi poi = (Poi) item.getData();
            // POI markers keep the default anchor and no rotation.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_marker)))
                    .title(poi.getName());
        }
    }

    public void setClusteringEnabled(boolean enabled) {
        clusteringEnabled = enabled;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
        // Example: enabled, a cluster of 1 draws its item and one of 2 draws as a cluster;
        // disabled, every cluster draws its items singly.
        return clusteringEnabled && cluster.getSize() > 1;
    }
}
