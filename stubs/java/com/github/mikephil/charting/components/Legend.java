// Stand-in for MPAndroidChart's Legend (see charts.RadarChart): the chart's legend, which the replacement does not
// draw.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase
{
}
