// Stand-in for MPAndroidChart's AxisBase: the settings shared by the x and y axes (taken and not drawn).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public void setValueFormatter(IAxisValueFormatter formatter) {
    }

    public void setGranularity(float granularity) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    /** No limit lines are kept, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    public void setAxisMaximum(float max) {
    }
}
