/*
 * Chart marker for MPAndroidChart that draws a pointer bitmap at the highlighted point and draws
 * the inflated layout next to it, above the point when there is room and below it otherwise. The
 * constructor inflates and measures the layout once, and refreshContent measures it again after
 * the content changes. getOffsetForDrawingAtPoint clamps the offset so the box stays inside the
 * chart, and draw uses that offset together with the pointer size to place both pieces. The chart
 * is held weakly, so without setChartView only the left and top edges are clamped.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class MarkerView extends RelativeLayout implements IMarker {

    private WeakReference<Chart> chartViewRef;
    private MPPointF offset;
    /**
     * One shared instance, overwritten and returned on every call to getOffsetForDrawingAtPoint.
     */
    private MPPointF drawOffset ;
    /**
     * Pointer bitmap; it must be non-null because draw reads its size.
     */
    private Bitmap image=null;
    private View contentView;
    /**
     * Height of the content, used by draw to decide whether the box fits above the point.
     */
    private int measuredHeight;

    public MarkerView(Context context,int layoutResource, Bitmap image){
        super(context);
        offset= new MPPointF();
        drawOffset= new MPPointF();
        this.image=image;
        setupLayoutResource(layoutResource);
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new filtered bitmap turned about its origin; for 180 degrees the width and
        // height stay the same.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private void setupLayoutResource(int layoutResource){
        contentView = LayoutInflater.from(getContext()).inflate(layoutResource,this);
        contentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measured with UNSPECIFIED so the content takes its natural size, recorded as
        // measuredHeight.
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        measuredHeight = contentView.getMeasuredHeight();
        contentView.layout(0, 0, contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());
    }

    /**
     * For example, with posX 480, width 100, chart width 500 and offset x 0, 580 is greater than
     * 500, so drawOffset.x becomes 500 - 480 - 100 = -80 and the box spans 400 to 500. With posX
     * 10 and offset x -40, drawOffset.x becomes -10 and the box starts at 0.
     */
    public MPPointF getOffsetForDrawingAtPoint(float posX,float posY) {

        MPPointF offset = getOffset();

        drawOffset.x = offset.x;
        drawOffset.y = offset.y;

        Chart chart = getChartView();
        float width = getWidth();
        float height = getHeight();

        // check if marker is outside horizontal bounds
        if (posX + drawOffset.x < 0) {
            drawOffset.x = -posX;
        } else if (chart != null && posX + width + drawOffset.x > chart.getWidth()) {
            drawOffset.x = chart.getWidth() - posX - width;
        }

        // check if marker is outside vertical bounds
        if (posY + drawOffset.y < 0) {
            drawOffset.y = -posY;
        } else if (chart!=null && posY + height + drawOffset.y > chart.getHeight()) {
            drawOffset.y = chart.getHeight() - posY - height;
        }

        return drawOffset;
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX,posY);
        float translateX=posX,translateY=posY;
        Bitmap rotatedImage = null;
        // Saved here so the translation below is undone and does not affect the rest of the chart
        // drawing.
        int saveId = canvas.save();
        // pointer above the point when there is room, otherwise flipped below it
        if (posY>(measuredHeight+image.getHeight())){
            canvas.drawBitmap(image,posX-(image.getWidth()/2),posY-image.getHeight(),null);
            translateX=posX+offset.x;
            translateY=posY+offset.y-image.getHeight();
        }else {
            // In this branch a new rotated copy is made on every draw; it is drawn with its top at
            // the point, and the box goes below it.
            rotatedImage=rotateBitmap(image,180);
            canvas.drawBitmap(rotatedImage,posX-(rotatedImage.getWidth()/2),posY,null);
            translateX=posX+offset.x;
            translateY=posY-contentView.getY()+ rotatedImage.getHeight();
        }
        canvas.translate(translateX,translateY);
        // The single-argument View.draw renders the inflated layout at the translated origin.
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            measuredHeight = getMeasuredHeight();
    }

    public Chart getChartView() {
        return chartViewRef == null ? null : chartViewRef.get();
    }

    public MPPointF getOffset() {
        return offset;
    }

    /**
     * Held weakly so the marker does not keep the chart in memory; getChartView returns null once
     * it is collected or if this was never called.
     */
    public void setChartView(Chart chart) {
        this.chartViewRef = new WeakReference<>(chart);
    }

    public void setOffset(MPPointF offset) {
        this.offset = offset;
        // A null offset is turned into a zero point so the offset code never reads null.
        if(this.offset == null) {
            this.offset = new MPPointF();
        }
    }
}
