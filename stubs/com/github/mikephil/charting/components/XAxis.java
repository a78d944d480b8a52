// Stand-in for MPAndroidChart 2.x XAxis: the x axis (labels drawn under the chart when enabled).
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
