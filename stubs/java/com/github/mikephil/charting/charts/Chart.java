// Stand-in for MPAndroidChart's Chart: a chart view that draws nothing but keeps its data, marker, legend and description for reading back.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends ViewGroup {
    private T data;
    private IMarker marker;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private int animateXMillis;
    private int animateYMillis;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Drops the data. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void animateX(int durationMillis) {
        animateXMillis = durationMillis;
    }

    public void animateY(int durationMillis) {
        animateYMillis = durationMillis;
    }

    /** Stand-in getter: {x, y} durations of the last animations asked for. */
    public int[] getAnimationMillis() {
        return new int[]{animateXMillis, animateYMillis};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
