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

/**
 * Draws vehicle clusters as coloured circles with a count, and single vehicles as icons built by
 * DataHelper.
 */
public class ClusterRenderer extends com.google.maps.android.a.b.b_2<Vehicle2> {

    private Context context;
    private final com.google.maps.android.ui.b_2 iconGenerator;
    private ShapeDrawable circleDrawable;
    private final float density;
    private SparseArray<com.google.android.gms.maps.model.a_2> iconCache = new SparseArray<>();
    private DataHelper markerIconFactory;
    private boolean clusteringEnabled = true;
    private int mapMode;
    private String lastSelectedId = "";

    public ClusterRenderer(Context context, com.google.android.gms.maps.c_2 map,
                           com.google.maps.android.a.c_2<Vehicle2> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        iconGenerator = new com.google.maps.android.ui.b_2(context);
        iconGenerator.a(createClusterView(context));
        iconGenerator.a(R.style.amu_ClusterIcon_TextAppearance);
        // The background is a white ring around circleDrawable, whose colour is changed for each
        // cluster.
        iconGenerator.a(createClusterBackground());
        markerIconFactory = new DataHelper(context);
    }

    private com.google.maps.android.ui.c_2 createClusterView(Context context) {
        com.google.maps.android.ui.c_2 multiTextView = new com.google.maps.android.ui.c_2(context);
        multiTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        multiTextView.setId(R.id.amu_text);
        int twelveDpi = (int) (12 * density);
        multiTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return multiTextView;
    }

    private LayerDrawable createClusterBackground() {
        circleDrawable = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(android.support.v4.b.a_2.c(context , android.R.color.white));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{outline, circleDrawable});
        // Insets the coloured circle by 3 dp, leaving that much of the white outline visible as a
        // ring.
        int twoDpi = (int) (3 * density);
        layerDrawable.setLayerInset(1, twoDpi, twoDpi, twoDpi, twoDpi);
        return layerDrawable;
    }

    @Override
    protected int a(int clusterSize) {
        // Hue falls quadratically with size, capped at 300. Size 0 gives 220, size 150 gives 55
        // (0.25 × 220), and 300 or more gives 0. Saturation 1 and value 0.6 stay fixed.
        final float hueRange = 220;
        final float sizeRange = 300;
        final float size = Math.min(clusterSize, sizeRange);
        final float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
        return Color.HSVToColor(new float[]{
                hue, 1f, .6f
        });
    }

    @Override
    public void a(com.google.maps.android.a.a_2<Vehicle2> cluster,
                  com.google.android.gms.maps.model.h markerOptions) {
        try {
            int bucket = a(cluster);

            com.google.android.gms.maps.model.a_2 descriptor = iconCache.get(bucket);
            // The shared circle must be recoloured before the icon is rendered on the next line,
            // since rendering captures its current colour.
            circleDrawable.getPaint().setColor(a(bucket));
            descriptor = com.google.android.gms.maps.model.b_2.a(iconGenerator.a(cluster.b().size() + ""));
            iconCache.put(bucket, descriptor);
            markerOptions.a(descriptor);
            markerOptions.a(descriptor);
        } catch (Exception e) {
            Log.e("Error cluster", "Error cluster" + e);
        }


    }

    @Override
    protected void a(Vehicle2 item, com.google.android.gms.maps.model.g markerOptions) {
        super.a(item, markerOptions);
    }

    @Override
    protected void a(Vehicle2 item, com.google.android.gms.maps.model.h markerOptions) {
        super.a(item, markerOptions);
        String id = item.getId();
        String vehicleData = item.getVehicleData();
        String timeData = item.getTimeData();
        float heading = item.getHeading();

        // Vehicles with heading disabled are drawn at heading 0 in both branches. In mode 1 the
        // heading goes to the marker options next to a plain icon; otherwise it is drawn into the
        // icon along with the time data.
        if (mapMode == 1) {
            float headingFix = heading;
            // Updated only in mode 1, with the id of the last vehicle rendered.
            lastSelectedId = item.getId();
            if (AppUtils.isHeadingDisabled(item.getId())) {
                headingFix = 0f;
            }

            markerOptions.a(com.google.android.gms.maps.model.b_2.a(markerIconFactory.createPlainMarkerIcon(id, vehicleData))).b(headingFix);
        } else {
            float headingFix = heading;
            if (AppUtils.isHeadingDisabled(item.getId())) {
                headingFix = 0f;
            }

            markerOptions.a(com.google.android.gms.maps.model.b_2.a(markerIconFactory.createMarkerIcon(id, vehicleData, timeData, headingFix)));
        }

        markerOptions.a(true);

    }

    public void setClusteringEnabled(boolean enabled) {
        clusteringEnabled = enabled;
    }

    @Override
    protected boolean b(com.google.maps.android.a.a_2<Vehicle2> cluster) {
        // Both conditions must hold, so turning the flag off stops clustering regardless of size.
        return clusteringEnabled && cluster.c() > 1;
    }
}
