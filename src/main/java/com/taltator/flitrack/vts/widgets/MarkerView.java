package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Chart marker that draws an arrow bitmap at the point and its inflated layout next to it, kept
 * inside the chart bounds.
 */
public class MarkerView extends RelativeLayout implements com.github.mikephil.charting.c.d {

    /**
     * Weak so the marker does not keep the chart alive.
     */
    private WeakReference<com.github.mikephil.charting.charts.c_2> chartViewRef;
    private com.github.mikephil.charting.j.e offset;
    private com.github.mikephil.charting.j.e drawOffset ;
    private Bitmap image=null;
    private View contentView;
    private int measuredHeight;

    public MarkerView(Context context,int layoutResource, Bitmap image){
        super(context);
        offset= new com.github.mikephil.charting.j.e();
        drawOffset= new com.github.mikephil.charting.j.e();
        this.image=image;
        setupLayoutResource(layoutResource);
    }

    /**
     * Returns a new bitmap and leaves the source unchanged. Rotating by 180 keeps the width and
     * height.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private void setupLayoutResource(int layoutResource){
        contentView = LayoutInflater.from(getContext()).inflate(layoutResource,this);
        contentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measured once with no size limit so measuredHeight is known before the first draw, where
        // it decides whether the layout fits above the point.
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        measuredHeight = contentView.getMeasuredHeight();
        contentView.layout(0, 0, contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());
    }

    /**
     * Copies the set offset, then shifts it so the marker stays on the chart. Example: posX 10
     * with offset -30 becomes -10, putting the left edge at 0. Right and bottom clamping happen
     * only while the chart is still referenced.
     */
    public com.github.mikephil.charting.j.e getOffsetForDrawingAtPoint(float posX,float posY) {

        com.github.mikephil.charting.j.e offset = getOffset();

        drawOffset.a = offset.a;
        drawOffset.b = offset.b;

        com.github.mikephil.charting.charts.c_2 chart = getChartView();
        float width = getWidth();
        float height = getHeight();

        // check if marker is outside horizontal bounds
        if (posX + drawOffset.a < 0) {
            drawOffset.a = -posX;
        } else if (chart != null && posX + width + drawOffset.a > chart.getWidth()) {
            drawOffset.a = chart.getWidth() - posX - width;
        }

        // check if marker is outside vertical bounds
        if (posY + drawOffset.b < 0) {
            drawOffset.b = -posY;
        } else if (chart!=null && posY + height + drawOffset.b > chart.getHeight()) {
            drawOffset.b = chart.getHeight() - posY - height;
        }

        return drawOffset;
    }

    @Override
    public void a(Canvas canvas, float posX, float posY) {
        com.github.mikephil.charting.j.e offset = getOffsetForDrawingAtPoint(posX,posY);
        float translateX=posX,translateY=posY;
        Bitmap rotatedImage = null;
        // Saved so the translate below is undone after drawing.
        int saveId = canvas.save();
        // pointer above the point when there is room, otherwise flipped below it
        if (posY>(measuredHeight+image.getHeight())){
            canvas.drawBitmap(image,posX-(image.getWidth()/2),posY-image.getHeight(),null);
            translateX=posX+offset.a;
            translateY=posY+offset.b-image.getHeight();
        }else {
            rotatedImage=rotateBitmap(image,180);
            canvas.drawBitmap(rotatedImage,posX-(rotatedImage.getWidth()/2),posY,null);
            translateX=posX+offset.a;
            translateY=posY-contentView.getY()+ rotatedImage.getHeight();
        }
        canvas.translate(translateX,translateY);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    @Override
    public void a(com.github.mikephil.charting.d.i deviceItem, com.github.mikephil.charting.f.c_2 highlight) {
            // Re-measured on every highlight so the layout fits the new content.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public com.github.mikephil.charting.charts.c_2 getChartView() {
        return chartViewRef == null ? null : chartViewRef.get();
    }

    public com.github.mikephil.charting.j.e getOffset() {
        return offset;
    }

    /**
     * Held weakly, so getChartView returns null once the chart is gone.
     */
    public void setChartView(com.github.mikephil.charting.charts.c_2 chart) {
        this.chartViewRef = new WeakReference<>(chart);
    }

    public void setOffset(com.github.mikephil.charting.j.e offset) {
        this.offset = offset;
        // Null is replaced by a new default, so getOffset never returns null.
        if(this.offset == null) {
            this.offset = new com.github.mikephil.charting.j.e();
        }
    }
}
