/*
 * Draws vehicle markers and vehicle clusters on a Google Map through the android-maps-utils
 * cluster renderer. The constructor builds one IconGenerator whose text view and two-oval
 * background are reused for every cluster icon. Before each cluster is drawn, the inner oval is
 * recoloured from the cluster's size bucket and a bitmap showing the item count is generated.
 * Single vehicles get a bitmap from DataHelper whose style depends on mapMode, and turning
 * clustering off makes every vehicle draw alone.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.model.Vehicle2;

public class ClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<Vehicle2> {

    private Context context;
    private final com.google.maps.android.ui.IconGenerator iconGenerator;
    /**
     * Inner oval of the cluster background, created inside createClusterBackground and kept so
     * onBeforeClusterRendered can change its paint colour before each icon is generated.
     */
    private ShapeDrawable circleDrawable;
    private final float density;
    /**
     * Bitmap descriptors keyed by size bucket; each cluster render overwrites the entry for its
     * bucket with a freshly generated icon.
     */
    private SparseArray<com.google.android.gms.maps.model.BitmapDescriptor> iconCache = new SparseArray<>();
    private DataHelper markerIconFactory;
    private boolean clusteringEnabled = true;
    /**
     * Chooses the single-vehicle icon style: 1 gives a plain icon rotated through the marker, and
     * any other value, including the default 0, gives a full icon with the heading passed to
     * DataHelper.
     */
    private int mapMode;
    private String lastSelectedId = "";

    public ClusterRenderer(Context context, com.google.android.gms.maps.GoogleMap map,
                           com.google.maps.android.clustering.ClusterManager<Vehicle2> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        // Density must be read before createClusterView and createClusterBackground run, since
        // both turn dp values into pixels with it; context is assigned first for the same reason,
        // because the background reads a colour from it.
        density = context.getResources().getDisplayMetrics().density;
        iconGenerator = new com.google.maps.android.ui.IconGenerator(context);
        iconGenerator.setContentView(createClusterView(context));
        iconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);
        iconGenerator.setBackground(createClusterBackground());
        markerIconFactory = new DataHelper(context);
    }

    private com.google.maps.android.ui.SquareTextView createClusterView(Context context) {
        com.google.maps.android.ui.SquareTextView multiTextView = new com.google.maps.android.ui.SquareTextView(context);
        multiTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The library's text view id, so the generator's text appearance and the count passed to
        // makeIcon land in this view.
        multiTextView.setId(R.id.amu_text);
        // At density 2.0 this gives 24 px of padding on every side.
        int twelveDpi = (int) (12 * density);
        multiTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return multiTextView;
    }

    private LayerDrawable createClusterBackground() {
        circleDrawable = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(android.support.v4.content.ContextCompat.getColor(context , android.R.color.white));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{outline, circleDrawable});
        int threeDpi = (int) (3 * density);
        // Only the inner layer (index 1) is inset, so 3 dp of the white outline shows as a ring
        // around the coloured circle; at density 2.0 the ring is 6 px wide.
        layerDrawable.setLayerInset(1, threeDpi, threeDpi, threeDpi, threeDpi);
        return layerDrawable;
    }

    @Override
    protected int getColor(int clusterSize) {
        final float hueRange = 220;
        final float sizeRange = 300;
        final float size = Math.min(clusterSize, sizeRange);
        final float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
        return Color.HSVToColor(new float[]{
                hue, 1f, .6f
        });
    }

    @Override
    public void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<Vehicle2> cluster,
                  com.google.android.gms.maps.model.MarkerOptions markerOptions) {
        try {
            // Colour and cache key follow the bucket from the base renderer, while the icon text
            // shows the exact item count.
            int bucket = getBucket(cluster);

            com.google.android.gms.maps.model.BitmapDescriptor descriptor = iconCache.get(bucket);
            circleDrawable.getPaint().setColor(getColor(bucket));
            descriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(cluster.getItems().size() + ""));
            iconCache.put(bucket, descriptor);
            markerOptions.icon(descriptor);
            markerOptions.icon(descriptor);
        } catch (Exception e) {
            Log.e("Error cluster", "Error cluster" + e);
        }


    }

    @Override
    protected void onClusterItemRendered(Vehicle2 item, com.google.android.gms.maps.model.Marker marker) {
        super.onClusterItemRendered(item, marker);
    }

    @Override
    protected void onBeforeClusterItemRendered(Vehicle2 item, com.google.android.gms.maps.model.MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        String id = String.valueOf(item.getId());
        String vehicleData = item.getNumber();
        String timeData = item.getStatus();
        float heading = item.getBearing();

        if (mapMode == 1) {
            float headingFix = heading;
            lastSelectedId = String.valueOf(item.getId());
            // Types that AppUtils reports as fixed icons are never rotated, because their heading
            // is forced to 0.
            if (AppUtils.isFixedIconType(item.getType())) {
                headingFix = 0f;
            }

            // In this mode the heading is applied as marker rotation on a plain icon built from
            // the id and number.
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerIconFactory.createPlainMarkerIcon(id, vehicleData))).rotation(headingFix);
        } else {
            float headingFix = heading;
            if (AppUtils.isFixedIconType(item.getType())) {
                headingFix = 0f;
            }

            // In this mode rotation stays at the marker default, and the heading goes into
            // DataHelper's icon bitmap along with the status text.
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerIconFactory.createMarkerIcon(id, vehicleData, timeData, headingFix)));
        }

        // A flat marker lies on the map surface, so its rotation is measured against north and
        // turns with the map.
        markerOptions.flat(true);

    }

    /**
     * Takes effect through shouldRenderAsCluster the next time clusters are rendered.
     */
    public void setClusteringEnabled(boolean enabled) {
        clusteringEnabled = enabled;
    }

    @Override
    protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster<Vehicle2> cluster) {
        // A cluster of one is always drawn as its single vehicle; when clustering is off, every
        // cluster is drawn that way.
        return clusteringEnabled && cluster.getSize() > 1;
    }
}
