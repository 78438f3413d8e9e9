// Stand-in for android-maps-utils' ClusterManager: groups items that lie close together at the camera's zoom (within 100 dp) and has its renderer put one marker per cluster or item on the map.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    /** Items closer than this on screen go into one cluster. */
    private static final double MAX_DISTANCE_DP = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private CameraPosition previousCameraPosition;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
        renderer.onAdd();
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    /** Takes the new renderer's markers off the old one's and clusters again. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.setOnClusterClickListener(null);
        this.renderer.setOnClusterItemClickListener(null);
        markers.clear();
        clusterMarkers.clear();
        this.renderer = renderer;
        renderer.onAdd();
        renderer.setOnClusterClickListener(onClusterClickListener);
        renderer.setOnClusterItemClickListener(onClusterItemClickListener);
        cluster();
    }

    public void addItem(T item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    /** Forms the clusters for the current zoom and has the renderer redraw them. */
    public void cluster() {
        // This stub forms the clusters and hands them to the renderer on the calling thread,
        // unlike android-maps-utils, whose cluster() does this in a background task.
        List<T> snapshot;
        synchronized (items) {
            snapshot = new ArrayList<>(items);
        }
        CameraPosition camera = map.getCameraPosition();
        double span = MAX_DISTANCE_DP / (256.0 * Math.pow(2, camera.zoom));
        boolean[] taken = new boolean[snapshot.size()];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < snapshot.size(); i++) {
            if (taken[i]) continue;
            T first = snapshot.get(i);
            double x = worldX(first.getPosition());
            double y = worldY(first.getPosition());
            Group<T> group = new Group<>(first.getPosition());
            for (int j = i; j < snapshot.size(); j++) {
                // An item that is already taken stays in its first group here, unlike the
                // library's distance-based algorithm, which moves it to a later cluster whose
                // first item is nearer.
                if (taken[j]) continue;
                T other = snapshot.get(j);
                double dx = Math.abs(worldX(other.getPosition()) - x);
                // This stub measures x distance the shorter way round the world, so groups can
                // span the 180° meridian.
                dx = Math.min(dx, 1.0 - dx);
                if (dx <= span / 2 && Math.abs(worldY(other.getPosition()) - y) <= span / 2) {
                    taken[j] = true;
                    group.items.add(other);
                }
            }
            clusters.add(group);
        }
        renderer.onClustersChanged(clusters);
    }

    /** Clusters again when the zoom has changed since the last idle camera. */
    @Override
    public void onCameraIdle() {
        CameraPosition position = map.getCameraPosition();
        if (previousCameraPosition == null || previousCameraPosition.zoom != position.zoom) {
            previousCameraPosition = position;
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
        renderer.setOnClusterItemClickListener(listener);
    }

    private static double worldX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    private static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static final class Group<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        Group(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
