// Stand-in for Google Play services Maps' GoogleMap: draws nothing, but keeps what the app puts on the map (markers, lines, circles, polygons, camera) for reading back, and hands marker clicks to the listener as the map would.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private CancelableCallback pendingCallback;
    private final int[] padding = new int[4];
    private Marker infoWindowMarker;
    private View infoWindow;

    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** Made by SupportMapFragment over its view, whose size the camera and projection use. */
    GoogleMap(View view) {
        this.view = view;
    }

    // ---- camera ----

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /** The duration is not simulated: the camera lands at once, as with the other animations. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * The camera lands at once; the move and idle events (and the animation's onFinish) follow on
     * the main looper, as the map sends them after a move. A move begun before the last
     * animation's onFinish cancels it.
     */
    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition target = update.move.from(this, camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, target.zoom));
        camera = new CameraPosition(target.target, zoom, target.tilt, target.bearing);
        CancelableCallback previous = pendingCallback;
        pendingCallback = callback;
        if (previous != null) previous.onCancel();
        handler.post(() -> {
            if (destroyed) return;
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            if (callback != null && pendingCallback == callback) {
                pendingCallback = null;
                callback.onFinish();
            }
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    /** The map's view is gone: like a destroyed map view, it sends no more camera events. */
    void destroy() {
        destroyed = true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return new Projection(this);
    }

    // ---- what is drawn ----

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker, line, circle and polygon. */
    public final void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        for (Polyline polyline : new ArrayList<>(polylines)) polyline.remove();
        for (Circle circle : new ArrayList<>(circles)) circle.remove();
        for (Polygon polygon : new ArrayList<>(polygons)) polygon.remove();
    }

    /** Called by a shape's remove() (stand-in plumbing). */
    public final void onRemoved(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
        circles.remove(shape);
        polygons.remove(shape);
        if (shape == infoWindowMarker) openInfoWindow(null);
    }

    // ---- settings ----

    public final void setMapType(int type) {
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public final void setTrafficEnabled(boolean enabled) {
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    // ---- listeners ----

    public final void setOnMapClickListener(OnMapClickListener listener) {
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) {
    }

    public final void setOnCircleClickListener(OnCircleClickListener listener) {
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- info window ----

    /**
     * Opens the marker's info window (null closes it). The adapter's getInfoWindow view is used,
     * else its getInfoContents view; with neither, a marker without a title shows no window.
     */
    public final void openInfoWindow(Marker marker) {
        infoWindowMarker = null;
        infoWindow = null;
        if (marker == null) return;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindow != null || marker.getTitle() != null) infoWindowMarker = marker;
    }

    /** Stand-in getter: the marker whose info window is open, or null. */
    public final Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Stand-in getter: the view the info window adapter gave for the open window, or null. */
    public final View getInfoWindow() {
        return infoWindow;
    }

    // ---- reading the map back (stand-in getters) ----

    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public final List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public final List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public final List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    // ---- user input, as a test hands it to the map ----

    /**
     * A tap on a visible marker. If no listener consumes it (returns true), the map does its
     * default: centres the camera on the marker and opens its info window.
     */
    public final void clickMarker(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) return;
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    // ---- view size, for the camera and projection ----

    final float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** The view's width, or the screen's before the view is laid out. */
    final int widthPx() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    final int heightPx() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    final int horizontalPadding() {
        return padding[0] + padding[2];
    }

    final int verticalPadding() {
        return padding[1] + padding[3];
    }
}
