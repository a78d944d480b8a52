// Stand-in for MPAndroidChart 2.x Legend: the legend of the data sets' labels.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
