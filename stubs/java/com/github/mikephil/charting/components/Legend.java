// Stand-in for MPAndroidChart's Legend: the chart's legend (only whether it is shown).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
