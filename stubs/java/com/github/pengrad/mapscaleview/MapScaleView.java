// Stand-in for pengrad's MapScaleView: a metric scale bar for a map, worked out from the zoom and latitude (the longest round distance of 1, 2 or 5 x 10^n metres that fits in 100 dp).
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {
    /** Metres per pixel of a 256-pixel tile at the equator and zoom 0 (the Earth's circumference / 256). */
    private static final double EQUATOR_METRES_PER_TILE_PIXEL = 6378137 * 2 * Math.PI / 256;
    private static final int MAX_WIDTH_DP = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String scaleText = "";
    private float scaleLength;

    public MapScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xff333333);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
    }

    /** Recomputes the scale for the camera's zoom and the latitude at its target. */
    public void update(float zoom, double latitude) {
        double metresPerDp = EQUATOR_METRES_PER_TILE_PIXEL * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
        double maxMetres = metresPerDp * MAX_WIDTH_DP;
        double metres = Math.pow(10, Math.floor(Math.log10(maxMetres)));
        if (metres * 5 <= maxMetres) {
            metres *= 5;
        } else if (metres * 2 <= maxMetres) {
            metres *= 2;
        }
        scaleLength = (float) (metres / metresPerDp * density);
        scaleText = metres >= 1000 ? Math.round(metres / 1000) + " km"
                : metres >= 1 ? Math.round(metres) + " m" : metres + " m";
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (MAX_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (20 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - paint.getStrokeWidth();
        canvas.drawText(scaleText, 0, bottom - 4 * density, paint);
        canvas.drawLine(0, bottom, scaleLength, bottom, paint);
    }
}
