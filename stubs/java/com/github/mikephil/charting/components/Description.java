// Stand-in for MPAndroidChart's Description (see charts.RadarChart): the chart's description text, which the
// replacement does not draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase
{
}
