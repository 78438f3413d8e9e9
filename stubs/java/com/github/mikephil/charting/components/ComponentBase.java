// Stand-in for MPAndroidChart's ComponentBase: what every chart component (axis, legend, description) has.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
